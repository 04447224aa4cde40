/*
 * Robolectric tests that publish an audio pick into topic 7 as the signed-in user whose profile is
 * 1001. recorder grants the audio permissions, plugs a fake microphone into ShadowAudioRecord,
 * routes the topic through RouteNavigator.publishPick and builds the recorder screen from the
 * intent the host started. record then taps the record button once to start and once to stop after
 * the wanted time. A 3.3 s take is mixed, posted and found on the server with its duration, while
 * a 0.5 s take leaves the retry tip and cannot be posted. unplug removes the microphone after
 * every test.
 */
package cn.com.cybetix.pick.publish

import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.login
import account.api.AccountManager
import account.api.sms.SmsApi
import android.Manifest
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.net.RetrofitManager
import app.pick.list.data.PickRepository
import app.profile.api.UserProfileRepository
import app.route.RouteNavigator
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.sound.record.RecordSoundActivity
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/** An audio pick sung over the topic's track: download, record, mix, upload, post. */
@RunWith(RobolectricTestRunner::class)
class PublishAudioJobTest {

    private val host: FragmentActivity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }


    /** The microphone is a device: it gives silence at the pace a real one would (16-bit mono, 44.1 kHz). */
    private val microphone = object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            try {
                // 88200 bytes a second is 44100 samples of 2 bytes. A 4096-byte read sleeps
                // 4096000 / 88200 = 46 ms plus 1, which is 47 ms, and the added millisecond keeps
                // reads under 89 bytes from returning at once.
                Thread.sleep(sizeInBytes * 1000L / 88200 + 1)
            } catch (stopped: InterruptedException) {
                // the recorder was stopped while reading
            }
            // Reports the whole request as read without writing into audioData.
            return sizeInBytes
        }
    }

    @After
    fun unplug() = ShadowAudioRecord.clearSource()

    private fun recorder(): RecordSoundActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*cn.com.cybetix.pick.sys.PermissionModel.audioPermissions)
        ShadowAudioRecord.setSource(microphone)
        assertTrue(RouteNavigator.publishPick(host, await(PickRepository.getActivityDetail(7)), null))
        var intent: Intent? = null
        // Polls the host for a started activity and keeps its intent, since nextStartedActivity
        // removes the intent when it is read.
        waitUntil("recorder opened") { shadowOf(host).nextStartedActivity?.also { intent = it } != null }
        val screen = Robolectric.buildActivity(RecordSoundActivity::class.java, intent).setup().get()
        toastIs("下载完成")
        return screen
    }

    private fun record(screen: RecordSoundActivity, millis: Long) {
        val button = screen.findViewById<View>(R.id.fl_record_button)
        button.performClick()
        // One click starts recording. The wait lasts until the recorder's elapsed time reaches
        // millis, with 10 s of slack (3300 gives a 13300 ms limit), and the second click then
        // stops it.
        waitUntil("recorded", millis + 10_000) { screen.recordWrapper.getElapsedTime() >= millis }
        button.performClick()
    }

    @Test
    fun publishesAnAudioPick() {
        login("+8613800000001")
        val screen = recorder()
        record(screen, 3_300)
        waitUntil("mixed") { screen.findViewById<View>(R.id.fl_fun).isEnabled }
        screen.onFunClickListener(screen.findViewById(R.id.fl_fun))
        var main: Intent? = null
        waitUntil("main opened") { shadowOf(screen).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // single() requires exactly one pick of profile 1001 in topic 7, so both a missing post
        // and a double post fail here.
        val mine = await(UserProfileRepository.loadUserDetail(1001, 0, null)).pickResponse!!.data!!
            .single { it.pickActivityInfo?.activityId == 7L }
        assertTrue("posted with its duration", mine.pickInfo!!.musicInfo!!.duration in 3_000L..5_000L)
    }

    @Test
    fun aRecordingUnderThreeSecondsIsDropped() {
        login("+8613800000001")
        val screen = recorder()
        record(screen, 500)
        assertEquals("点击重新录制", screen.findViewById<android.widget.TextView>(R.id.tv_tip).text.toString())
        screen.onFunClickListener(screen.findViewById(R.id.fl_fun))
        assertEquals("录音文件不存在", ShadowToast.getTextOfLatestToast())
    }
}
