/*
 * Builds a support link from the app property URL-SUPPORT, adding values from a saved record when
 * there is one. buildSmsUrl loads the record store named by the eighth entry of rmsKeys through
 * rmsLoad. It splits that text at its first underscore and adds both halves to the link as query
 * parameters.
 */
package com.solsatra.android.GloftEA91.MCGalienquarantine;

public final class SmsRmsConfig {
    private static String[] rmsKeys = new String[]{"rmsSMS", "Cm1zY2", "rmsPackageId", "rmsAvailableProfiles", "rmsRedeemUnlocked", "rmsItemType", "rmsUnlocked", "rmsMoneySpent", "rmsCurrentRegion", "rmsCurrentCarrier"};

    static {
        String[] platforms = new String[]{"933", "933", "933", "933"};
        String[] serviceKeys = new String[]{"5023", "5023", "5025", "5025"};
        String[] iaps = new String[]{"", "", "", ""};
        String[] smsKeyPrefixes = new String[]{"Cash-1", "Cash-4", "Coin-1", "Coin-4", "Cash-2", "Cash-3", "Coin-2", "Coin-3"};
        String[] smsPrices = new String[]{"2124", "2126", "2126", "2128", "2130"};
        int[] cashAmounts = new int[]{100, 110, 120, 130};
        int[] coinAmountsTier1 = new int[]{25, 50, 100, 150};
        int[] coinAmountsTier2 = new int[]{25, 50, 100, 150};
    }

    /**
     * Opens the store, creating it if absent, and returns record 1 as text. It gives null when the
     * store is empty or any exception occurs.
     */
    private static String rmsLoad(String str) {
        String str2 = null;
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(str, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                if (data != null) {
                    str2 = new String(data);
                }
            }
        } catch (Exception e) {
            new StringBuffer("PaySMS.rmsLoad: Exception: ").append(e.toString());
        }
        return str2;
    }

    public static String buildSmsUrl() {
        String url = null;
        boolean enabled = Motion.supportLinkEnabled;
        try {
            if (enabled) {
                String ll_supportURL = Engine.instance.getAppProperty("URL-SUPPORT");
                if (ll_supportURL != null) {
                    // For "250_abc", "250" goes through Engine.cipher and Engine.encodeBytes into
                    // extra_1 and "abc" becomes extra_2. Text with no underscore makes substring
                    // throw, so null is returned.
                    String spent = rmsLoad(rmsKeys[7]);
                    if (spent != null && !spent.equals("")) {
                        String substring = spent.substring(0, spent.indexOf('_'));
                        String rest = spent.substring(spent.indexOf('_') + 1);
                        byte[] encoded = Engine.cipher(substring.getBytes(), "ENCRYPTION_KEY");
                        url = new StringBuffer().append(ll_supportURL).append("&extra_1=").append(Engine.encodeBytes(encoded)).append("&extra_2=")
                                .append(rest).toString();
                    } else {
                        url = ll_supportURL;
                    }
                }
            }
        } catch (Exception e) {
        }
        return url;
    }
}
