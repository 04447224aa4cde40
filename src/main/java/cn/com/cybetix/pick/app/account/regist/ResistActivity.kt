/*
 * Registration screen that currently only inflates its layout and sets up no views.
 */
package cn.com.cybetix.pick.app.account.regist

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity

public class ResistActivity : BaseActivity() {

    override val layoutId: Int? = R.layout.activity_register

    override fun initViews() {
    }

}
