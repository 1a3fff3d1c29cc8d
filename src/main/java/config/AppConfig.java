package config;

import app.melrato.core.AppBuildConfig;

/**
 * Which site this build is for. The same code also builds the partner site's app (flavor
 * "chiral", the 开罗尔 question bank); this one is the main site's unless built with that flavor.
 */
public class AppConfig {

    public static final String FLAVOR_CHIRAL = "chiral";

    private AppConfig() {
    }

    public static boolean isChiral() {
        return FLAVOR_CHIRAL.equals(AppBuildConfig.FLAVOR);
    }

    public static boolean isSpecialSite() {
        return isChiral();
    }

    public static boolean isPartnerSite() {
        return isChiral();
    }
}
