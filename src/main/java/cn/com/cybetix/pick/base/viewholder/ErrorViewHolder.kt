/*
 * Declares a BaseViewHolder subclass with only a protected no-argument constructor and an empty
 * companion object.
 */
package cn.com.cybetix.pick.base.viewholder

class ErrorViewHolder protected constructor() : BaseViewHolder(null!!, null) {

    companion object
}
