/*
 * Loads the country list from two text assets and checks phone numbers with libphonenumber.
 * CountryReader reads each asset whole on the io scheduler and LineSplitter splits it into lines.
 * CountryMerger then zips the two line arrays into one list in which a HeaderItem comes before
 * each non-empty section. The merged list is delivered on the main thread.
 */
package account.api

import android.text.TextUtils
import app.update.AppContext
import app.util2.ResourceUtils
import cn.com.cybetix.pick.R
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.io.IOException
import okio.Source
import okio.BufferedSource
import okio.buffer
import okio.source

object CountryRepository {
    private val phoneUtil = PhoneNumberUtil.getInstance()
    private val utf8Charset = charset("utf-8")
    private var countryDir = "country"
    private var oftenFilePath: String = countryDir + "/country_often.txt"
    private var allFilePath: String = countryDir + "/country_all.txt"

    /**
     * Zip waits for both reads, and a failure in either errors the whole list; the
     * frequent-countries lines always come first.
     */
    fun loadCountryList(): Observable<ArrayList<Any>> {

        return Observable.zip(
                readLines(oftenFilePath),
                readLines(allFilePath),
                CountryMerger
        ).observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Emits a single array of lines for the asset, or an error when it cannot be read.
     */
    fun readLines(path: String): Observable<Array<String>> {
        return Observable.create(CountryReader(path))
                .subscribeOn(Schedulers.io())
                .map(LineSplitter)
    }

    /**
     * Returns false for an empty number or code, and also when either is not a parseable integer,
     * because valueOf throws and the catch returns false.
     */
    fun isValidNumber(phoneNumber: String?, code: String?): Boolean {
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(code)) {
            try {
                val number = Phonenumber.PhoneNumber()
                number.setCountryCode(Integer.valueOf(code))
                number.setNationalNumber(java.lang.Long.valueOf(phoneNumber))
                return phoneUtil.isValidNumber(number)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            }
        }
        return false
    }

    private class CountryReader(val path: String) : ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            var source: Source? = null
            try {
                // The whole asset is read into one UTF-8 string, so each subscription emits at
                // most one item.
                val stream = AppContext.getContext()!!.assets.open(path)
                source = stream.source()
                val buffer: BufferedSource = source.buffer()
                val content = buffer.readString(utf8Charset)
                emitter.onNext(content)
                emitter.onComplete()
            } catch (e: IOException) {
                e.printStackTrace()
                emitter.onError(e)
            } finally {
                try {
                    source?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private object LineSplitter : Function<String, Array<String>> {
        override fun apply(t: String): Array<String> {
            // Removing carriage returns makes CRLF files split like LF files, and trailing empty
            // entries are dropped, so "A\nB\n" gives [A, B] and an empty file gives an empty
            // array.
            return t.replace("\r", "").split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

    }

    private object CountryMerger : BiFunction<Array<String>, Array<String>, ArrayList<Any>> {
        override fun apply(t1: Array<String>, t2: Array<String>): ArrayList<Any> {
            val list = ArrayList<Any>()
            // A section with no lines gets no header, so two empty files give an empty list.
            if (t1.isNotEmpty()) {
                list.add(HeaderItem(ResourceUtils.getString2(R.string.country_often)))
                list.addAll(t1)
            }
            if (t2.isNotEmpty()) {
                list.add(HeaderItem(ResourceUtils.getString2(R.string.country_other)))
                list.addAll(t2)
            }
            return list
        }
    }

}
