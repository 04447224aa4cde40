package account.api

import android.text.TextUtils
import app.update.SodaSys
import app.util2.ResourceUtil
import cn.com.cybetix.pick.R
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import i.c.b0.b
import i.c.j_2
import i.c.k_2
import i.c.l_2
import i.c.t.c.a
import i.c.w.c_2
import i.c.w.f_2
import java.io.IOException
import m.a0
import m.h_2
import m.p_2

object CountryRepository {
    private val phoneUtil = PhoneNumberUtil.getInstance()
    private val utf8Charset = charset("utf-8")
    private var countryDir = "country"
    /**
     * These paths are relative to the app's assets folder.
     */
    private var oftenFilePath: String = countryDir + "/country_often.txt"
    private var allFilePath: String = countryDir + "/country_all.txt"

    /**
     * CountryMerger combines the lines of both files into one list with section headers.
     */
    fun loadCountryList(): j_2<ArrayList<Any>> {

        return j_2.a(
                readLines(oftenFilePath),
                readLines(allFilePath),
                CountryMerger
        ).a(a.a())

    }

    fun readLines(path: String): j_2<Array<String>> {
        return j_2.a(CountryReader(path))
                .a(b.b())
                .c(LineSplitter)
    }

    /**
     * False for null or empty input, and for values that fail numeric parsing, which throws and is
     * caught below.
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

    private class CountryReader(val path: String) : l_2<String> {

        override fun a(emitter: k_2<String>) {
            var source: a0? = null
            try {
                val stream = SodaSys.appContext()!!.assets.open(path)
                source = p_2.a(stream)
                val buffer: h_2 = p_2.a(source)
                // The whole file is decoded as UTF-8 and emitted as a single string.
                val content = buffer.a(utf8Charset)
                emitter.d(content)
                emitter.onComplete()
            } catch (e: IOException) {
                e.printStackTrace()
                emitter.a(e)
            } finally {
                // Close failures are only logged, so they never replace the emitted result or
                // error.
                try {
                    source?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private object LineSplitter : f_2<String, Array<String>> {
        override fun apply(t: String): Array<String> {
            // "A\r\nB\n\n" gives ["A","B"]. Trailing blank lines are dropped and interior ones
            // kept. An empty file gives an empty array.
            return t.replace("\r", "").split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

    }

    private object CountryMerger : c_2<Array<String>, Array<String>, ArrayList<Any>> {
        /**
         * A header is added only for a non-empty group, so two empty files give an empty list.
         * Entries mix HeaderItem and raw String lines.
         */
        override fun a(t1: Array<String>, t2: Array<String>): ArrayList<Any> {
            val list = ArrayList<Any>()
            if (t1.isNotEmpty()) {
                list.add(HeaderItem(ResourceUtil.getString(R.string.country_often)))
                list.addAll(t1)
            }
            if (t2.isNotEmpty()) {
                list.add(HeaderItem(ResourceUtil.getString(R.string.country_other)))
                list.addAll(t2)
            }
            return list
        }
    }

}
