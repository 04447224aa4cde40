/*
 * First level of a city picker. AccountManager.loadCities fills a CityAdapter. When the tapped
 * city has more than one entry in its cities list, ProfileCityActivity2 is launched with
 * REQUEST_CODE to choose among them. Otherwise, the city's own name is returned immediately. In
 * onActivityResult, the name picked on the second level is copied into this activity's own result
 * under EXTRA_KEY before it finishes, so the caller always receives one name string, which it
 * reads with getResult.
 */
package cn.com.cybetix.pick.app.account.city

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import account.city.CityCallback
import account.api.AccountManager
import app.route.RouteNavigator
import app.util2.CommonUtils
import app.util2.ErrorConsumerHolder
import app.util2.ResourceUtils
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.city.entity.City
import cn.com.cybetix.pick.base.BaseActivity

class ProfileCityActivity : BaseActivity() {

    private val dp8Px = ResourceUtils.getDimenPixelSize(R.dimen.px_8)
    private val colorSelectWhiteTrans = ResourceUtils.getColor(R.color.colorSelectWhiteTrans)

    private var recyclerView: RecyclerView? = null
    private var adapter: CityAdapter? = null

    override val layoutId: Int get() {
        return R.layout.activity_profile_city
    }

    /**
     * Only an OK answer to REQUEST_CODE is forwarded. A cancelled second level leaves this screen
     * open so another city can be picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val intent = Intent()
            // ProfileCityActivity2 stores its answer under its own "extra_data" key, which has the
            // same value as EXTRA_KEY here, and the value is re-wrapped in a fresh intent.
            intent.putExtra(EXTRA_KEY, ProfileCityActivity2.getResult(data))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loaded list reaches the screen through adapter?.setData, so it is shown only if
        // initViews has already created the adapter by the time the data arrives.
        disposableBag?.add(
            AccountManager.loadCities()
                .subscribe(
                    { adapter?.setData(it) },
                    ErrorConsumerHolder.errorConsumer
                )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter drops the RecyclerView's reference to it and to its callback,
        // which captures this activity.
        recyclerView?.adapter = null
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ViewUtils.setLightStatusBar(activity)
    }

    override fun initViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.setHasFixedSize(true)
        adapter = CityAdapter(
            object : CityCallback {
                override fun onCitySelected(city: City?) {
                    if (city == null) {
                        return
                    }

                    // Given a city with two sub-cities, the picker moves to the second level.
                    // Given zero or one, it returns city.name straight away.
                    if (CommonUtils.sizeOf(city.cities) > 1) {
                        val intent = ProfileCityActivity2.createIntent(this@ProfileCityActivity, city)
                        RouteNavigator.startIntent(this@ProfileCityActivity, intent, REQUEST_CODE)
                    } else {
                        val intent = Intent()
                        intent.putExtra(EXTRA_KEY, city.name)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        )
        recyclerView?.adapter = adapter
    }

    companion object {
        private val EXTRA_KEY = "extra_data"
        /**
         * This value must match the check in onActivityResult, or second-level results are never
         * forwarded.
         */
        private val REQUEST_CODE = 504

        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileCityActivity::class.java)
        }

        fun getResult(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_KEY)
        }
    }
}
