/*
 * Holds the view ids the screens look up, each copied from the generated R.id table under the same
 * name. They are compile-time links to layout ids, so renaming or removing an id in a layout stops
 * the matching line from compiling. Nothing here is computed; the values are whatever the resource
 * build assigns.
 */
package com.syderex.animal.plant;

/**
 * The view ids the screens look up, under the names they use; each is the layout's R.id value.
 */
public final class ViewIds {
    /**
     * Every field follows the same pattern, so a new id is added as one more line that reads its
     * R.id value.
     */
    public static final int bannerContainer = R.id.bannerContainer;
    public static final int feedbackButton = R.id.feedbackButton;
    public static final int homeImage = R.id.homeImage;
    public static final int imagePicture = R.id.imagePicture;
    public static final int imageType0 = R.id.imageType0;
    public static final int imageType1 = R.id.imageType1;
    public static final int imageType2 = R.id.imageType2;
    public static final int ivImage = R.id.ivImage;
    public static final int ivSubmit = R.id.ivSubmit;
    public static final int pager = R.id.pager;
    public static final int privacyType0Button = R.id.privacyType0Button;
    public static final int privacyType1Button = R.id.privacyType1Button;
    public static final int pullLayout = R.id.pullLayout;
    public static final int recyclerRecognition = R.id.recyclerRecognition;
    public static final int recyclerTab2 = R.id.recyclerTab2;
    public static final int recyclerTab3 = R.id.recyclerTab3;
    public static final int secondAdContainer = R.id.secondAdContainer;
    public static final int tab2Pager = R.id.tab2Pager;
    public static final int tab2TabLayout = R.id.tab2TabLayout;
    public static final int tab3Text = R.id.tab3Text;
    public static final int tabSegment = R.id.tabSegment;
    public static final int topBar = R.id.topBar;
    public static final int tvContent = R.id.tvContent;
    public static final int webView = R.id.webView;
}
