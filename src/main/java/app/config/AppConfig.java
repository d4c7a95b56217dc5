/*
 * Holds session and market settings as static state, and the shared UrlProvider picks
 * legal-document addresses from that state when each getter is called. Each agreement getter
 * chooses among three addresses: a global one when isDomestic is false, a regional one when
 * domestic with region 1, and a home-portal one for any other region. UrlProvider has no fields of
 * its own; its accessors and setters forward to the statics. FeatureRegistry reads the instrument
 * type and the fixed policy getters here.
 */
package app.config;

/**
 * Process-wide settings held in static fields. Every getter reads the current value, so URLs and
 * feature lists follow the latest setter or configure call.
 */
public final class AppConfig {
   /**
    * -1 matches no case in FeatureRegistry, so until it is set, feature lookups return an empty
    * list and the text "null".
    */
   public static int instrumentType = -1;
   /**
    * With this default and isDomestic true, the agreement getters pick the regional address until
    * the region changes.
    */
   public static int region = 1;
   public static boolean isDomestic = true;
   public static boolean loggedIn = false;
   public static String token = "";
   /** 0 until BaseActivity sets it from the locale: 1, or 2 for Chinese. */
   public static int languageType = 0;
   /**
    * Single shared provider; since it only reads and writes the statics, any other instance would
    * see the same values.
    */
   public static final AppConfig.UrlProvider instance = new AppConfig.UrlProvider();

   public static final int getInstrumentType() {
      return AppConfig.instrumentType;
   }

   public static final int getRegion() {
      return AppConfig.region;
   }

   public static final boolean isDomestic() {
      return AppConfig.isDomestic;
   }

   public static final boolean isLoggedIn() {
      return AppConfig.loggedIn;
   }

   public static final String getToken() {
      return AppConfig.token;
   }

   public static final void setInstrumentType(int value) {
      AppConfig.instrumentType = value;
   }

   public static final void setRegion(int value) {
      AppConfig.region = value;
   }

   public static final void setDomestic(boolean value) {
      AppConfig.isDomestic = value;
   }

   public static final void setLoggedIn(boolean value) {
      AppConfig.loggedIn = value;
   }

   public static final void setToken(String value) {
      AppConfig.token = value;
   }

   public static final class UrlProvider {
      public final String getPrivacyPolicyUrl() {
         String url;
         // The domestic flag is tested first, so region is ignored when it is false: isDomestic
         // false with region 1 still yields the global address.
         if (!AppConfig.isDomestic()) {
            url = "https://www.brand-global.example/privacypolicy-en";
         } else if (AppConfig.getRegion() == 1) {
            url = "https://www.brand-regional.example/privacypolicy-en";
         } else {
            url = "https://portal.brand-home.example/extern/Privacy_Policy.html";
         }

         return url;
      }

      public final String getChildPrivacyUrl() {
         String url;
         if (!AppConfig.isDomestic()) {
            url = "https://www.brand-global.example/privacypolicyforchildren-en";
         } else if (AppConfig.getRegion() == 1) {
            url = "https://www.brand-regional.example/privacypolicyforchildren-en";
         } else {
            url = "https://portal.brand-home.example/extern/Child_Privacy_Policy.html";
         }

         return url;
      }

      public final String getServiceAgreementUrl() {
         String url;
         if (!AppConfig.isDomestic()) {
            url = "https://www.brand-global.example/serviceagreement-en";
         } else if (AppConfig.getRegion() == 1) {
            url = "https://www.brand-regional.example/serviceagreement-en";
         } else {
            url = "https://portal.brand-home.example/extern/Service_Agreement.html";
         }

         return url;
      }

      public final String getCancellationUrl() {
         String url;
         if (!AppConfig.isDomestic()) {
            url = "https://www.brand-global.example/accountcancellationagreement-en";
         } else if (AppConfig.getRegion() == 1) {
            url = "https://www.brand-regional.example/accountcancellationagreement-en";
         } else {
            url = "https://portal.brand-home.example/extern/Account_Log_Out.html";
         }

         return url;
      }

      /**
       * Forwarding to the static getters means callers holding the instance always see the latest
       * stored values.
       */
      public final boolean isLoggedIn() {
         return AppConfig.isLoggedIn();
      }

      public final int getInstrumentType() {
         return AppConfig.getInstrumentType();
      }

      public final int getRegion() {
         return AppConfig.getRegion();
      }

      public final boolean isDomestic() {
         return AppConfig.isDomestic();
      }

      public final String getToken() {
         return AppConfig.getToken();
      }

      public final void setRegion(int region) {
         AppConfig.setRegion(region);
      }

      public final void setToken(String token) {
         AppConfig.setToken(token);
      }

      /** MyScoreActivity hands over the session token under this name. */
      public final void setEmail(String token) {
         // Same effect as setToken, and a later setToken or configure call replaces the value.
         AppConfig.setToken(token);
      }

      public final boolean isLanguageSet() {
         // True once any non-zero type is stored; storing 0 again makes it false.
         return AppConfig.languageType != 0;
      }

      public final int getLanguageType() {
         return AppConfig.languageType;
      }

      public final void setLanguageType(int languageType) {
         AppConfig.languageType = languageType;
      }

      /**
       * These fixed addresses ignore region and the domestic flag; FeatureRegistry chooses one of
       * them by instrument type.
       */
      public final String getWechatAlipayPlayUrl() {
         return "https://portal.brand-home.example/extern/privacyPolicy/wechat_alipay_playv.html";
      }

      public final String getWechatAlipayGooglePlayUrl() {
         return "https://portal.brand-home.example/extern/privacyPolicy/wechat_alipay_google_playv.html";
      }

      public final String getWechatFacebookUrl() {
         return "https://portal.brand-home.example/extern/privacyPolicy/wechat_facebook.html";
      }

      public final String getWechatAlipayUrl() {
         return "https://portal.brand-home.example/extern/privacyPolicy/wechat_alipay.html";
      }

      public final String getSensorPolicyUrl() {
         return "https://portal.brand-home.example/extern/privacyPolicy/sensor.html";
      }

      /**
       * Parameters are applied in the order instrument type, domestic flag, region, login state,
       * token.
       */
      public final void configure(int instrumentType, boolean isDomestic, int region,
                                    boolean loggedIn, String token) {
         AppConfig.setInstrumentType(instrumentType);
         AppConfig.setDomestic(isDomestic);
         AppConfig.setRegion(region);
         // The login flag is stored as given and is not derived from whether a token is present.
         AppConfig.setLoggedIn(loggedIn);
         AppConfig.setToken(token);
      }

   }
}
