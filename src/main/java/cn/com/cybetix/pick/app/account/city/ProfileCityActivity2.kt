/*
 * Second level of the city picker. It receives a parcelled City under "extra_data", lists that
 * city's cities with CityAdapter, and returns the tapped city's name under the same key. The
 * incoming City is read in initPreData and used both for the screen title and as the list source.
 * Any tap returns a name immediately; there is no deeper level below this one.
 */
package cn.com.cybetix.pick.app.account.city

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import account.city.CityCallback
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.city.entity.City
import cn.com.cybetix.pick.base.BaseActivity

class ProfileCityActivity2 : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: CityAdapter? = null
    private var city: City? = null

    override val layoutId: Int get() {
        return R.layout.activity_profile_city_2
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The city is set only by initPreData. If it is still null here because the extra was
        // missing, the screen closes without calling setResult, which the first level treats as a
        // cancel.
        if (city == null) {
            finish()
        }
    }

    override fun initPreData() {
        // City has to be Parcelable to travel through the intent set up in createIntent.
        city = intent.getParcelableExtra(EXTRA_KEY)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ViewUtils.setLightStatusBar(this)
    }

    override fun initViews() {
        recyclerView = findViewById(R.id.recycler_view)
        findViewById<View>(R.id.btn_back).setOnClickListener { onBackPressed() }
        title = city?.name
        recyclerView?.setHasFixedSize(true)
        adapter = CityAdapter(
            object : CityCallback {
                // Sub-cities are returned by name even when they have their own cities list,
                // although CityViewHolder may still draw an arrow on them.
                override fun onCitySelected(city: City?) {
                    if (city == null) {
                        return
                    }

                    val intent = Intent()
                    intent.putExtra(EXTRA_KEY, city.name)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        )
        recyclerView?.adapter = adapter
        // The data is set directly from the parcelled City rather than loaded, and a null city
        // passes null to setData.
        adapter?.setData(city?.cities)
    }

    companion object {
        private val EXTRA_KEY = "extra_data"
        /**
         * The City is put into the intent as a Parcelable under the same key that initPreData
         * reads.
         */
        fun createIntent(context: Context, city: City): Intent {
            val intent = Intent(context, ProfileCityActivity2::class.java)
            intent.putExtra(EXTRA_KEY, city)
            return intent
        }

        fun getResult(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_KEY)
        }

    }
}
