package app.config;

/**
 * The app's settings. A test or try sets them before the start.
 */
public final class AppConfig {
    /** Home page(s): one URL, or a comma list to pick from at random. Points at this machine. */
    public static String homeUrls = "http://localhost:8080/";
    public static boolean useX5 = false;
    public static boolean useAltLayout = false;
    public static boolean useCache = true;
    public static String userAgent = "";
    public static boolean fullscreen = false;
    public static boolean fullscreenOnHide = false;
    public static String statusBarColor = "";
    public static String orientation = "";
    public static String orientationTag = "";
    public static boolean allowScreenshot = true;
    public static boolean showTabletBar = true;
    public static boolean showSeparator = true;
    public static boolean backKeyNavigates = true;
    public static boolean confirmExit = false;
    public static boolean longPressDisabled = false;
    public static boolean skipHomeLoad = false;
    public static boolean customViewBlocked = false;
    public static boolean popupEnabled = false;
    public static boolean allowExternalOpen = true;
    /** Hosts kept inside the web view (comma list); empty keeps every web URL inside. */
    public static String allowedHosts = "";
    public static String extraScript = "";
    public static boolean skipDefault = false;
    public static boolean extraFlag = false;
    public static String startupValue = "";
    public static boolean startPageEnabled = false;
    public static boolean consentRequired = false;
    public static boolean showHint = true;
    public static boolean requestPermissions = false;
    /** Four comma-separated booleans, one per runtime permission group. */
    public static String permissionFlags = "false,false,false,false";
    public static String umengKey = "";
    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeClosable = true;
    public static boolean updateEnabled = false;
    public static String updateUrl = "http://localhost:8081/update.xml";
    public static boolean forceUpdate = false;
    public static boolean licenseEnabled = true;
    public static String licenseUrl = "http://localhost:8082/license";
    public static String licenseKey = "";
}
