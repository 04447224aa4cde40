/*
 * Int identifiers for XML resources, each a static final compile-time constant.
 */
package cn.com.cybetix.pick;

public final class R$xml {
    /**
     * 网络安全配置
     */
    public static final int network_security_config = 0x7f130000;
    public static final int provider_paths = 0x7f130001;
}
