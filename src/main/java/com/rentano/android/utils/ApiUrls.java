/*
 * Holds the app's server endpoint strings as static fields, each built by appending a fixed path
 * to a base URL read once from the ServerConfig singleton, alongside a few plain labels and config
 * values taken from the same object. Java runs these static initializers top to bottom the first
 * time the class is used, so baseUrl is resolved before any endpoint that reads it. Every endpoint
 * string is fixed from then on, and changing the server in ServerConfig later does not rebuild
 * them.
 */
package com.rentano.android.utils;

import com.rentano.android.settings.ServerConfig;

public class ApiUrls {

    /**
     * Must stay first: the initializers below read it in declaration order, and a field placed
     * above it would see null and build strings beginning with "null". Paths are appended with no
     * separator, so a joined URL is only well-formed when this value ends in a slash; for a base
     * ending in "api/" the next field becomes "api/masterdata/countrylist/".
     */
    public static String baseUrl = ServerConfig.getInstance().getBaseUrl();
    /**
     * These fields are not final, so any of them can be reassigned at runtime; assigning a new
     * baseUrl afterwards leaves every string already built from it unchanged.
     */
    public static String countryListUrl = baseUrl + "masterdata/countrylist/";
    public static String genOtpUrl = baseUrl + "auth/genotp/";
    public static String checkVersionUrl = baseUrl + "masterdata/checkversion/";
    public static String verifyOtpUrl = baseUrl + "auth/verifyotp/";
    public static String createAccountUrl = baseUrl + "users/createaccount/";
    public static String createAccountTruecallerUrl = baseUrl + "users/createaccounttruecaller/";
    public static String createAccountModifiedUrl = baseUrl + "users/createaccountmodified/";
    public static String createProfileUrl = baseUrl + "users/createprofile/";
    public static String profilePicUrl = baseUrl + "users/profilepic/";
    public static String getProfileUrl = baseUrl + "users/getprofile/";
    public static String loginUrl = baseUrl + "auth/login/";
    public static String profileUrl = baseUrl + "profile/";
    public static String profileFormsUrl = baseUrl + "profile/forms/";
    public static String updateMobileUrl = baseUrl + "profile/updatemobile/";
    public static String updatePasswordUrl = baseUrl + "profile/updatepassword/";
    public static String lobbyUrl = baseUrl + "tournament/lobby/";
    public static String languageUrl = baseUrl + "country/language/";
    /**
     * Some paths, this one included, end without a slash while most end with one; each is used
     * exactly as written, so code that appends an id or query string has to match the form of the
     * entry it uses.
     */
    public static String inventoryUrl = baseUrl + "tournament/inventory";
    public static String walletAmountUrl = baseUrl + "wallet/amount/";
    public static String checkoutItemUrl = baseUrl + "checkout/item/";
    public static String checkoutCartUrl = baseUrl + "checkout/cart/";
    public static String checkoutOrderUrl = baseUrl + "checkout/order/";
    public static String gameListUrl = baseUrl + "tournament/game/list";
    public static String cashWinningsUrl = baseUrl + "vault/cashwinnings/";
    public static String walletWithdrawnUrl = baseUrl + "wallet/withdrawn";
    public static String blingsPurchasedUrl = baseUrl + "vault/blings/purchased/";
    public static String blingsOrderUrl = baseUrl + "vault/blings/order/";
    public static String tncUrl = baseUrl + "users/tnc/";
    public static String orderHistoryUrl = baseUrl + "order/history/";
    public static String purchasedHistoryUrl = baseUrl + "tournament/purchased/history/";
    public static String recentResultUrl = baseUrl + "tournament/recent/result/";
    public static String purchasedUrl = baseUrl + "tournament/purchased/";
    public static String practiceScoreUrl = baseUrl + "practicegame/score/";
    public static String scoreSaveUrl = baseUrl + "tournament/game/scoresave_enc";
    public static String liveScoreSaveUrl = baseUrl + "tournament/game/livescoresave";
    public static String ticketScoreUrl = baseUrl + "ticket/score/";
    public static String blingsUrl = baseUrl + "vault/blings/";
    public static String productWonUrl = baseUrl + "productwon/";
    public static String profileStatusUrl = baseUrl + "profile/status/";
    /**
     * Not an endpoint: a fixed label kept among the URLs, with no baseUrl prefix.
     */
    public static String organicLabel = "ORGANIC";
    /**
     * From here the endpoint fields are final and cannot be reassigned, but they still take their
     * value from baseUrl at class load exactly like the fields above.
     */
    public static final String tournamentInfoUrl = baseUrl + "tournament/info/";
    public static final String freeGamesUrl = baseUrl + "freegames/new/";
    public static final String feedbackUrl = baseUrl + "feedback/";
    public static final String referralCodeUrl = baseUrl + "referral/code/";
    public static final String blingsHistoryUrl = baseUrl + "vault/blings/history/";
    public static final String discountUrl = baseUrl + "discount/";
    public static final String applyPromoUrl = baseUrl + "apply/promo";
    public static final String discountCouponsUrl = baseUrl + "discountcoupons/";
    public static final String rewardsTransUrl = baseUrl + "rewards/trans/";
    public static final String cartInfoUrl = baseUrl + "checkout/cartinfo/";
    public static final String updateDobGenderUrl = baseUrl + "profile/updatedobgender/";
    public static final String updateNameUrl = baseUrl + "profile/updatename";
    public static final String similarTournamentUrl = baseUrl + "tournament/similar/";
    public static final String settingsUrl = baseUrl + "settings/";
    public static final String getSettingsUrl = baseUrl + "getsettings/";
    public static final String geoLockedStatusUrl = baseUrl + "geolockedstatus/";
    public static final String geoLockedStatusLoginUrl = baseUrl + "geolockedstatuslogin/";
    public static final String sessionUrl = baseUrl + "auth/session/";
    public static final String tncUpdateUrl = baseUrl + "users/tncupdate/";
    public static final String vaultUrl = baseUrl + "vault/";
    public static String productClaimUrl=baseUrl+"product/claim/";
    public static String pushTokenSaveUrl = baseUrl + "push/tokensave/";
    public static String pushTokenSaveSplashUrl = baseUrl + "push/tokensavesplash/";
    public static String pushTokenSaveOnboardUrl = baseUrl + "push/tokensaveonboard/";
    public static String resetSendOtpUrl = baseUrl + "auth/reset/sendotp/";
    public static String resetVerifyOtpUrl = baseUrl + "auth/reset/verifyotp/";
    public static String resetPasswordUrl = baseUrl + "auth/reset/password/";
    public static String pushListUrl = baseUrl + "push/list/";
    public static String unuseTicketUrl = baseUrl + "unuseticket/";
    public static String logoutUrl = baseUrl + "auth/logout/";
    public static String paymentSuccessUrl = baseUrl + "checkout/paymentsuccess/";
    public static String paymentFailedUrl = baseUrl + "checkout/paymentfailed/";
    public static String emailVerifyUrl = baseUrl + "emailverify/";
    public static String stateListUrl = baseUrl + "getstatelist";
    public static String saveLegalStateUrl = baseUrl + "users/savelegalstate/";
    public static String aboutMenuUrl = baseUrl + "masterdata/aboutmenu/";
    public static String gatewaysUrl = baseUrl + "gateways/";

    /**
     * Plain values rather than endpoints: appName is a fixed label, and the next three are read
     * from ServerConfig once at class load, so a later change inside ServerConfig is not seen
     * through these fields.
     */
    public static String appName = "rentano";
    public static String ivForEncryption = ServerConfig.getInstance().getIvForEncryption();
    public static String cloudinaryApiKey = ServerConfig.getInstance().getCloudinaryApiKey();
    public static String cloudinarySecretKey = ServerConfig.getInstance().getCloudinarySecretKey();
    public static String allScoreUrl = baseUrl + "ticket/allscore/ ";
    public static String verifyMobileUrl = baseUrl + "auth/verifymobile/";
    public static String pushReadUrl = baseUrl + "push/read";
    public static String promoCodesUrl = baseUrl + "promocodes";
    public static String phoneLanguageUrl = baseUrl + "phonelanguage/";
    public static String deviceInfoUrl = baseUrl + "deviceinfo/";
    public static String playerEventsUrl = baseUrl + "pevents/";
    public static String hostEventsUrl = baseUrl + "hevents/";

}
