/*
 * Fixed set of four account kinds, referenced by constant name.
 */
package app.pick.model;

public enum AccountType {
    wechat,
    QQ,
    phone,
    wechatbind
}
