/*
 * Runs profile flows end to end under Robolectric: viewing, friendship, messaging, editing, search
 * and the about page. Each test logs in, then builds screens from the intents the app records as
 * started and drives them with clicks and typed text. Results are checked both on screen and by
 * reading the user back from the backend with await(UserRelationRepository...). One plain host
 * Activity starts the profile screens. Screens opened for a result go through returned, which
 * finds the matching request, builds the screen, lets the test act on it and passes its result
 * back to the opener.
 */
package cn.com.cybetix.pick.profile

import cn.com.cybetix.pick.await
import cn.com.cybetix.pick.login
import account.api.AccountManager
import account.api.sms.SmsApi
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import cn.com.cybetix.pick.app.account.city.ProfileCityActivity
import cn.com.cybetix.pick.app.account.city.ProfileCityActivity2
import cn.com.cybetix.pick.app.album.AlbumActivity
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import cn.com.cybetix.pick.app.profile.edit.ProfileEditAvatarActivity
import cn.com.cybetix.pick.app.setting.answer
import cn.com.cybetix.pick.app.setting.dialog
import cn.com.cybetix.pick.app.setting.findText
import cn.com.cybetix.pick.app.setting.tap
import cn.com.cybetix.pick.feed.grantAll
import cn.com.cybetix.pick.widget.MyUCropView
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.net.RetrofitManager
import app.profile.api.UserRelationRepository
import backend.BackendServer
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.profile.viewholder.ProfileDataViewHolder
import cn.com.cybetix.pick.app.message.ChatMessageP2PActivity
import cn.com.cybetix.pick.app.profile.ProfileSummaryActivity
import cn.com.cybetix.pick.app.profile.SearchFriendActivity
import cn.com.cybetix.pick.app.profile.UserProfileActivity
import cn.com.cybetix.pick.app.profile.edit.ProfileEditActivity
import cn.com.cybetix.pick.app.profile.edit.ProfileEditNameActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.toastIs
import cn.com.cybetix.pick.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Profiles, friends, a message from a profile, editing, search and about me. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * Lazy, so it is built on first use; JUnit creates a new instance for every test, so each test
     * gets its own host.
     */
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }


    /** Opens a user's profile the way the app does and waits for its header. */
    private fun openProfile(userId: Long): Pair<UserProfileActivity, RecyclerView> {
        // The app drops a second start of the same screen within a second (a double tap): go at a person's pace.
        Thread.sleep(1_100)
        UserProfileActivity.launch(host, userId)
        val intent = shadowOf(host).nextStartedActivity
        // Confirms the launch carried the requested user before the screen is built from it.
        assertEquals(userId, intent.getLongExtra(BaseActivity.extraData2Key, 0))
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // A non-empty name in the header marks the profile load as finished.
        waitUntil("profile of $userId") { header(list)?.itemView?.findViewById<TextView>(R.id.tv_user_name)?.text?.isNotEmpty() == true }
        return activity to list
    }

    /**
     * Returns null until position 0 is laid out or when it holds another holder type, which lets
     * waits poll it.
     */
    private fun header(list: RecyclerView) = list.findViewHolderForAdapterPosition(0) as? ProfileDataViewHolder

    /**
     * Throws if the header is missing, so it is only safe after openProfile's wait.
     */
    private fun button(list: RecyclerView, id: Int) = header(list)!!.itemView.findViewById<View>(id)

    @Test
    fun viewsAUsersProfileAndPicks() {
        login("+8613800000001")
        val (_, list) = openProfile(1003)
        assertEquals("阿杰", header(list)!!.itemView.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // 阿杰 has five picks (four photos, one song): all on the first page, no further page.
        assertEquals(1 + 4, list.adapter!!.itemCount)
        // Reads SmartRefreshLayout's private load-more flag on the list's parent. False means no
        // further page is offered.
        val loadMore = com.scwang.smartrefresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
        assertFalse(loadMore.apply { isAccessible = true }.getBoolean(list.parent))
    }

    @Test
    fun appliesForAndAcceptsFriendship() {
        login("+8613800000001")
        val (_, stranger) = openProfile(1003)
        // The button label is polled because the relation loads after the header does.
        waitUntil("offered to apply") { (button(stranger, R.id.tv_action_button) as TextView).text.toString() == "申请加为好友" }
        button(stranger, R.id.ll_add_friend).performClick()
        waitUntil("application sent") { (button(stranger, R.id.tv_action_button) as TextView).text.toString() == "已发送申请" }

        // 1004 applied to 1001 in the seed data: accepting makes them friends.
        val (_, applicant) = openProfile(1004)
        waitUntil("offered to accept") { (button(applicant, R.id.tv_action_button) as TextView).text.toString() == "接受好友申请" }
        button(applicant, R.id.ll_add_friend).performClick()
        waitUntil("friends") { button(applicant, R.id.ll_message_small).visibility == View.VISIBLE }
        assertEquals("发消息", (button(applicant, R.id.tv_message_button) as TextView).text.toString())
        // The server keeps both states.
        assertEquals(10, await(UserRelationRepository.loadUserInfo(1003)).relationShip.relationship)
        assertTrue(await(UserRelationRepository.loadUserInfo(1004)).isFriend())
    }

    @Test
    fun messagesAFriendFromTheProfile() {
        login("+8613800000001")
        val (activity, friend) = openProfile(1002)
        button(friend, R.id.ll_message_small).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatMessageP2PActivity::class.java.name, chat.component!!.className)
        // Only the parcel's string form is inspected, which is enough to find the friend's id.
        assertTrue(chat.getParcelableExtra<android.os.Parcelable>("extra_data").toString().contains("1002"))
    }

    @Test
    fun blockedUserShowsToastInsteadOfActing() {
        login("+8613800000001")
        // Adds 1003 to my blacklist (the repository's scrambled name for blacklist add + reload).
        await(UserRelationRepository.loadProfileWithRelation(1003))
        val (activity, blocked) = openProfile(1003)
        // For a blocked user the tap must only show a toast, and nextStartedActivity being null
        // shows that nothing was started.
        button(blocked, R.id.ll_add_friend).performClick()
        toastIs(activity.getString(R.string.chat_has_block_user))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /** My profile's "编辑资料" opens the editor with me. */
    private fun openEditor(): Pair<ProfileEditActivity, RecyclerView> {
        val (profile, me) = openProfile(1001)
        // On my own profile the button that messages a friend starts the editor instead.
        button(me, R.id.ll_message_small).performClick()
        val edit = Robolectric.buildActivity(ProfileEditActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        // Runs the editor's posted layout work so its rows exist before they are tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return edit to me
    }

    /** Opens the screen [edit] started for a result, lets [act] work on it and hands its result back. */
    private fun <T : Activity> returned(edit: Activity, cls: Class<T>, act: T.() -> Unit) {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitUntil("${cls.simpleName} opened") {
            // Each call to nextStartedActivityForResult removes a recorded request, and the
            // sequence ends at null. Requests for other screens are therefore dropped while
            // searching, and the matching one is kept in request.
            generateSequence { shadowOf(edit).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == cls.name }?.also { request = it } != null
        }
        val screen = Robolectric.buildActivity(cls, request!!.intent).setup().get()
        screen.act()
        // Runs after act, so act must set a result or finish the screen before its outcome is
        // handed back to edit.
        edit.answer(screen)
    }

    /** Taps the editor's [row] and types [text] into the name/signature screen it opens. */
    private fun write(edit: ProfileEditActivity, row: String, text: String) {
        edit.tap(row)
        returned(edit, ProfileEditNameActivity::class.java) {
            findViewById<EditText>(R.id.editText).setText(text)
            // onFunClickListener is the title bar's confirm action, called directly with its view.
            onFunClickListener(findViewById(R.id.fl_fun))
        }
    }

    private fun save(edit: ProfileEditActivity) {
        edit.onFunClickListener(edit.findViewById(R.id.fl_fun))
        // A successful save finishes the editor, so isFinishing signals that the server accepted
        // the change.
        waitUntil("profile saved") { edit.isFinishing }
        assertEquals("资料已更新", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editsTheNicknameFromMyProfile() {
        login("+8613800000001")
        val (edit, me) = openEditor()
        write(edit, "小明", "小明明")
        save(edit)
        // Reads the name back from the server, and then waits for the profile screen to show it
        // too.
        assertEquals("小明明", await(UserRelationRepository.loadUserInfo(1001)).userName)
        waitUntil("my profile shows the new name") { header(me)?.itemView?.findViewById<TextView>(R.id.tv_user_name)?.text.toString() == "小明明" }
    }

    @Test
    @Config(qualifiers = "h1200dp") // every row of the editor on screen
    fun editsGenderBirthdayCityAndSignature() {
        login("+8613800000001")
        val (edit, me) = openEditor()
        edit.tap("性别")
        dialog().window!!.decorView.tap("女")
        edit.tap("生日")
        // The user turns the year wheel from 1995 to 2000 and confirms.
        val year = views(dialog().window!!.decorView).filterIsInstance<android.widget.NumberPicker>().first()
        // setValueInternal is called through reflection with notify true, so the picker's change
        // listener fires as if the wheel had been turned. The public setValue does not notify.
        android.widget.NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(year, 2000, true)
        dialog().window!!.decorView.findViewWithTag<View>("submit").performClick()
        edit.tap("城市")
        // The province screen starts the city screen itself. The inner returned answers the
        // province screen, which then answers the editor.
        returned(edit, ProfileCityActivity::class.java) {
            tap("广东")
            returned(this, ProfileCityActivity2::class.java) { tap("深圳") }
        }
        write(edit, "个人简介", "周末去爬山")
        save(edit)
        val server = await(UserRelationRepository.loadUserInfo(1001))
        // Gender 0 is what the server holds after choosing the female option. The birthday keeps
        // its seeded month and day; only the year changed.
        assertEquals(listOf(0, "2000-03-12", "深圳", "周末去爬山"), listOf(server.gender, server.birthDay, server.city, server.desc))
        waitUntil("my profile shows them") { header(me)?.itemView?.findViewById<TextView>(R.id.tv_user_desc)?.text.toString() == "周末去爬山" }
        // The info line begins with the server's age, a bullet and the city.
        assertTrue(header(me)!!.itemView.findViewById<TextView>(R.id.tv_user_info).text.startsWith("${server.age}•深圳"))
        assertEquals(R.drawable.ic_female, shadowOf(header(me)!!.itemView.findViewById<android.widget.ImageView>(R.id.iv_gender).drawable).createdFromResId)
    }

    /** A photo the user has in the album. */
    private fun photo(name: String, colour: Int) = java.io.File(host.cacheDir, name).apply {
        // A 90×120 PNG of one colour, written into the host's cache so the album item points at a
        // real file with a real length.
        outputStream().use { Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** From the editor's photo sheet: the album hands on [file], the crop screen crops it and hands it back. */
    private fun pickAndCrop(edit: ProfileEditActivity, file: java.io.File) {
        dialog().window!!.decorView.tap("从相册选择")
        returned(edit, AlbumActivity::class.java) {
            // The user picks the photo there.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(AlbumActivity.getExtraDataKey(),
                arrayListOf(AlbumItem(1, file.name, "image/png", file.path, file.length(), 0))))
            finish()
        }
        returned(edit, ProfileEditAvatarActivity::class.java) {
            // The crop button is pressed only after the image has loaded into the crop view.
            waitUntil("photo shown to crop") { findViewById<MyUCropView>(R.id.ucrop).cropImageView.drawable != null }
            findViewById<View>(R.id.btn_ok).performClick()
        }
    }

    private fun slot(edit: ProfileEditActivity, index: Int): View {
        // The editor's first row is itself a RecyclerView of photo slots. The test uses slot 0 for
        // the avatar and slot 1 to add a photo.
        val wall = edit.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView as RecyclerView
        // Lets the nested list lay out before a slot is asked for, since
        // findViewHolderForAdapterPosition returns null for unbound positions.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return wall.findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun changesTheAvatarAndAddsAPhotoToTheWall() {
        login("+8613800000001")
        // Grants permissions before the album path is opened.
        grantAll()
        val (edit, _) = openEditor()
        val seeded = await(UserRelationRepository.loadUserInfo(1001)).avatar
        slot(edit, 0).findViewById<View>(R.id.ic_temp_avatar).performClick()
        pickAndCrop(edit, photo("avatar.png", Color.RED))
        slot(edit, 1).findViewById<View>(R.id.ic_add).performClick()
        pickAndCrop(edit, photo("wall.png", Color.BLUE))
        save(edit)
        val server = await(UserRelationRepository.loadUserInfo(1001))
        val urls = server.userPicList!!.map { it.photoUrl!! }
        assertEquals(2, urls.size)
        // Each URL must point at the backend and return bytes, which shows the file was uploaded
        // rather than kept as a local path.
        assertTrue("both uploaded to the store", urls.all { it.startsWith(BackendServer.baseUrl()) && java.net.URL(it).readBytes().isNotEmpty() })
        // The avatar equals the first wall photo, and it differs from the seeded one, so the
        // change took effect.
        assertTrue("the new avatar is the first photo", server.avatar == urls[0] && seeded != urls[0])
    }

    @Test
    fun theStoredValueLeavesNothingToSaveAndBackAsksBeforeDroppingAChange() {
        login("+8613800000001")
        val (edit, _) = openEditor()
        val save = edit.findViewById<View>(R.id.fl_fun)
        edit.tap("性别")
        dialog().window!!.decorView.tap("男")
        // Picking the value already stored leaves nothing changed, so save stays disabled.
        assertFalse("小明 is male already", save.isEnabled)
        // The sheet closes 200 ms after a choice; reopened before that, the closing would hide it again.
        val sheet = dialog()
        // Each poll advances the main looper by 50 ms, so the 200 ms close runs within a few
        // polls.
        waitUntil("the sheet closed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); !sheet.isShowing }
        edit.tap("性别")
        dialog().window!!.decorView.tap("女")
        assertTrue(save.isEnabled)
        // With an unsaved change, back shows a confirmation dialog instead of finishing.
        edit.onBackPressed()
        assertTrue(dialog().window!!.decorView.findText(edit.getString(R.string.mine_message3)) != null)
        assertFalse(edit.isFinishing)
    }

    @Test
    @Config(qualifiers = "h1200dp") // every row of the editor on screen
    fun theServerRefusesALongSignature() {
        login("+8613800000001")
        val (edit, _) = openEditor()
        // 61 characters is one over the 60-character limit named in the server's error.
        write(edit, "个人简介", "山".repeat(61))
        edit.onFunClickListener(edit.findViewById(R.id.fl_fun))
        toastIs("签名不能超过60个字")
        assertFalse(edit.isFinishing)
        // The seeded signature is still stored, so the refused save changed nothing.
        assertEquals("我是小明", await(UserRelationRepository.loadUserInfo(1001)).desc)
    }

    @Test
    fun nicknameRules() {
        login("+8613800000001")
        val screen = Robolectric.buildActivity(ProfileEditNameActivity::class.java,
            ProfileEditNameActivity.createIntent(host, "小明")).setup().get()
        val input = screen.findViewById<EditText>(R.id.editText)
        val error = screen.findViewById<View>(R.id.tv_error)
        // The submit control is the title bar's function area.
        val submit = screen.titleBar!!.flFun!!
        // Digits, an underscore and a space are all accepted in a name.
        input.setText("小明_2 号")
        assertTrue(submit.isEnabled)
        assertEquals(View.INVISIBLE, error.visibility)
        // A name of only whitespace counts as empty.
        input.setText("   ")
        assertFalse("an empty name cannot be sent", submit.isEnabled)
        // Punctuation such as "!" both disables submit and shows the error.
        input.setText("小明!!")
        assertFalse(submit.isEnabled)
        assertEquals(View.VISIBLE, error.visibility)
        input.setText("a".repeat(25))
        // The input itself cuts 25 characters down to 20.
        assertEquals("a name is cut at 20 characters", 20, input.text.length)
    }

    @Test
    fun searchesAUserById() {
        login("+8613800000001")
        val search = Robolectric.buildActivity(SearchFriendActivity::class.java).setup().get()
        enter(search, "1003")
        waitUntil("user found") { search.findViewById<TextView>(R.id.tv_user_info).text.isNotEmpty() }
        search.findViewById<View>(R.id.ll_user_info).performClick()
        var opened: Intent? = null
        // Polled because the click starts the profile only after the search result is bound.
        waitUntil("profile opened") { shadowOf(search).nextStartedActivity?.also { opened = it } != null }
        assertEquals(UserProfileActivity::class.java.name, opened!!.component!!.className)
        assertEquals(1003L, opened!!.getLongExtra(BaseActivity.extraData2Key, 0))
    }

    @Test
    fun unknownIdFindsNoOne() {
        login("+8613800000001")
        val search = Robolectric.buildActivity(SearchFriendActivity::class.java).setup().get()
        // An id that is not seeded makes the search fail, and the only sign of it is a toast.
        enter(search, "99999")
        waitUntil("error shown") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("", search.findViewById<TextView>(R.id.tv_user_info).text.toString())
        search.findViewById<View>(R.id.ll_user_info).performClick()
        // Real time passes and the looper is then idled, so any start the click posted would be
        // recorded before the check below.
        Thread.sleep(100)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(search).nextStartedActivity)
    }

    @Test
    fun aboutMePage() {
        login("+8613800000001")
        val page = Robolectric.buildActivity(ProfileSummaryActivity::class.java, Intent(host, ProfileSummaryActivity::class.java)
            .putExtra("extra_data", summary(1001, "小明", 1))).setup().get()
        assertEquals("关于我", page.findViewById<TextView>(R.id.textView9).text.toString())
        assertEquals("https://app.company.example/app/profile", shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
        val other = Robolectric.buildActivity(ProfileSummaryActivity::class.java, Intent(host, ProfileSummaryActivity::class.java)
            .putExtra("extra_data", summary(1002, "小红", 0))).setup().get()
        // The heading changes with the gender argument, 1 for the first page and 0 here.
        assertEquals("关于她", other.findViewById<TextView>(R.id.textView9).text.toString())
        // Without the extra the page finishes itself immediately.
        assertTrue("no arguments closes it", Robolectric.buildActivity(ProfileSummaryActivity::class.java).setup().get().isFinishing)
    }

    /** Nothing in the app builds these arguments (the page has no caller); they come as a parcel. */
    private fun summary(id: Long, name: String, gender: Int): ProfileSummaryActivity.SummaryArgs {
        // Writes a long, a string and an int, then rewinds to position 0 so createFromParcel reads
        // from the start.
        val p = android.os.Parcel.obtain()
        p.writeLong(id)
        p.writeString(name)
        p.writeInt(gender)
        p.setDataPosition(0)
        return ProfileSummaryActivity.SummaryArgs.CREATOR.createFromParcel(p)
    }

    private fun enter(activity: Activity, text: String) {
        val input = activity.findViewById<EditText>(R.id.et_search_user)
        input.setText(text)
        // Only the Enter key-down is sent; the search starts on it without a matching key-up.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * Walks depth first, parent before children, so first() picks the first NumberPicker in layout
     * order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
}
