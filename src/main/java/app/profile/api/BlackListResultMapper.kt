package app.profile.api

import i.c.w.f_2

object BlackListResultMapper : f_2<Int, Boolean> {

    /**
     * Only 1 means blacklisted; 0, negatives and any other code give false.
     */
    override fun apply(it: Int): Boolean = it == 1
}
