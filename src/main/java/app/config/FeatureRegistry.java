/*
 * Maps AppConfig's current instrument type to a list of feature ids and one policy address,
 * reading the type afresh on each call. Types 5, 9, 10, 17, 18, 19 and 20 have id lists, with 18
 * and 20 sharing one. Unlisted types get an empty list, and getFeatureUrl returns the text "null".
 */
package app.config;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class FeatureRegistry {
   public static final FeatureRegistry.Lookup instance = new FeatureRegistry.Lookup();

   public static final class Lookup {
      public final ArrayList<Integer> getFeatureIds() {
         ArrayList<Integer> ids;
         // The default branch sits in the middle but still handles only values without a case; its
         // break keeps it from falling into case 17, so type 7 yields an empty list.
         switch(AppConfig.instance.getInstrumentType()) {
         case 5:
            ids = CollectionsKt.arrayListOf(0, 1, 2, 3, 5);
            break;
         case 9:
            ids = CollectionsKt.arrayListOf(0, 1, 2, 3, 5, 8);
            break;
         case 10:
            ids = CollectionsKt.arrayListOf(0, 1, 2, 3, 5, 7, 8);
            break;
         default:
            // A new list is built on every call, so callers can change it without affecting later
            // results.
            ids = new ArrayList<>();
            break;
         case 17:
            ids = CollectionsKt.arrayListOf(1, 3, 5, 6, 9);
            break;
         case 18:
         case 20:
            ids = CollectionsKt.arrayListOf(3, 5, 10);
            break;
         case 19:
            // As the last case, it needs no break.
            ids = CollectionsKt.arrayListOf(3, 5);
         }

         return ids;
      }

      public final String getFeatureUrl() {
         String url;
         switch(AppConfig.instance.getInstrumentType()) {
         case 5:
            url = AppConfig.instance.getWechatAlipayUrl();
            break;
         case 9:
            url = AppConfig.instance.getWechatAlipayPlayUrl();
            break;
         case 10:
            url = AppConfig.instance.getWechatAlipayGooglePlayUrl();
            break;
         case 17:
            url = AppConfig.instance.getWechatFacebookUrl();
            break;
         case 18:
         case 20:
            url = AppConfig.instance.getSensorPolicyUrl();
            break;
         default:
            // The literal text "null", not a null reference; type 19 has feature ids but also ends
            // here.
            url = "null";
         }

         return url;
      }
   }
}
