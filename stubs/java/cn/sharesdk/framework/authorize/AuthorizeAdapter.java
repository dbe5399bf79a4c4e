package cn.sharesdk.framework.authorize;

/**
 * Stand-in for ShareSDK's adapter of its authorize page, which the app names in its manifest
 * meta-data "AuthorizeAdapter". The stand-in ShareSDK shares without an authorize page, so nothing
 * creates the adapter; it keeps whether the page's logo is to be hidden.
 */
public class AuthorizeAdapter {
    private boolean logoHidden;

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        logoHidden = true;
    }
}
