/*
 * Base activity that wraps every screen in a shared title bar. setContentView is overridden so a
 * subclass's layout goes into a content frame under the title instead of replacing the window. On
 * creation it registers the activity with AppManager, locks portrait orientation, styles the
 * status bar and applies a locale taken from a stored preference or the device language.
 * Subclasses drive the title text, the left and right title controls and the loading states
 * through public helpers. They react through overridable hooks such as onBackward, clickRight,
 * onclickRightImage and resLoad.
 */
package com.lorrono.operator.client.api.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.utils.AppManager;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.ProgressDiglogUtils;
import com.lorrono.operator.client.utils.SPUtil;

import java.util.Locale;

public abstract class AppBaseTitleBarActivity extends FragmentActivity {
    /**
     * Never assigned here, so a subclass must set it before calling setHideRefreshView.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout mContentLayout;
    private TextView mTitleTextView;
    private TextView rightTextView;
    private TextView mBackwardbButton;
    protected ImageView mImageRight;
    private View title_root;
    private View view_load;
    private TextView tv_load;
    private ProgressDiglogUtils progressDiglogUtils;

    public String languageCode;
    private String country, typeStr;
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDiglogUtils = new ProgressDiglogUtils(this);
        AppManager.getInstance().addActivity(this);
        // setupViews must run here so the title views and content frame exist before a subclass's
        // onCreate calls setContentView after super.onCreate.
        setupViews();
    }

    /**
     * INVISIBLE keeps the button's space in the title bar, unlike hideLeftBack, which uses GONE.
     */
    protected void showBackwardView(boolean show) {
        if (mBackwardbButton != null) {
            if (show) {
                mBackwardbButton.setVisibility(View.VISIBLE);
            } else {
                mBackwardbButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setHideRefreshView() {
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Each call with show true sets a fresh click listener that forwards to onclickRightImage.
     * With show false the image is hidden but keeps its space.
     */
    protected void setRightImage(int resid, boolean show) {
        if (mImageRight != null) {
            if (show) {
                mImageRight.setVisibility(View.VISIBLE);
                mImageRight.setImageResource(resid);
                mImageRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onclickRightImage();
                    }
                });
            } else {
                mImageRight.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Default back-button action; a subclass overrides this to intercept it.
     */
    protected void onBackward(View backwardView) {
        finish();
    }


    protected void onRight(View forwardView) {

    }

    public void onclickRightImage(){

    }

    /**
     * Unlike the CharSequence overload, this does not make the title or the title bar visible.
     */
    @Override
    public void setTitle(int titleId) {
        mTitleTextView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTextView.setVisibility(View.VISIBLE);
        title_root.setVisibility(View.VISIBLE);
        mTitleTextView.setText(title);
    }

    public void hintTextString() {
        mTitleTextView.setVisibility(View.GONE);
    }

    public void doActivity(Class<?> c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }

    /**
     * Starting the next screen and then finishing removes the current one from the back stack, so
     * Back skips over it.
     */
    public void doFinshActivity(Intent intent) {
        startActivity(intent);
        this.finish();
    }

    public void doFinshActivity(Class<?> c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
        this.finish();
    }


    public void doActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void setTitleColor(int textColor) {
        mTitleTextView.setTextColor(textColor);
    }

    /**
     * Inflates into mContentLayout so the title bar stays in place; this requires setupViews to
     * have run.
     */
    @Override
    public void setContentView(int layoutResID) {
        mContentLayout.removeAllViews();
        View.inflate(this, layoutResID, mContentLayout);
        // Binding runs after inflation so ButterKnife can find the subclass's views in the new
        // content.
        ButterKnife.bind(this);
        // The loading overlay is optional. When the layout lacks R.id.view_load, view_load becomes
        // null and the loadInlay helpers must not be called.
        view_load = findViewById(R.id.view_load);
        if (view_load != null) {
            tv_load = (TextView) view_load.findViewById(R.id.tv_load);
            // Tapping the overlay text calls the resLoad hook, which a subclass overrides to
            // retry.
            tv_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resLoad();
                }
            });
        }

    }

    @Override
    public void setContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
        // Only the frame's child was replaced, so the activity is notified of the content change
        // directly here.
        onContentChanged();
    }

    public void resLoad() {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view, params);
        onContentChanged();
    }

    protected void onRightImage(View forwardView) {

    }

    private void setupViews() {
        // Calls the framework version directly, because the override needs mContentLayout, which
        // exists only after this title layout is inflated.
        super.setContentView(R.layout.activity_title);
        Locale  currentLocale= Locale.getDefault();
        languageCode = currentLocale.getLanguage();
        country = currentLocale.getCountry();
        // A stored type of "-1", the default when nothing is stored, means follow the device
        // language.
        typeStr = SPUtil.get("type", "-1").toString();
        // The locale is applied after the title layout above has already been inflated.
        setLangua();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On API 19 and 20 the status bar is made translucent. From API 21 that flag is cleared
        // and the bar is painted with title_bg_color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.title_bg_color));
        }
        title_root = findViewById(R.id.root_title);
        rightTextView = (TextView) findViewById(R.id.text_right);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickRight();
            }
        });
        mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
        mTitleTextView = (TextView) findViewById(R.id.text_title);
        mBackwardbButton = (TextView) findViewById(R.id.button_backward);
        mBackwardbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackward(v);
            }
        });
        // The HTML entity becomes a single character, and the button is then passed to
        // FontHelper.injectFont, just as the right text view is.
        mBackwardbButton.setText(Html.fromHtml("&#xf053;"));
        FontHelper.injectFont(mBackwardbButton);
    }

    /**
     * Requires the content layout to contain the loading overlay, as set up in setContentView.
     */
    public void loadInlayStart() {
        view_load.setVisibility(View.VISIBLE);
        tv_load.setText("正在加载");

    }

    public void clickRight(){

    }

    /**
     * Changes only the text and leaves the overlay visible, so the user can tap it to retry
     * through resLoad.
     */
    public void loadInLayFail() {
        tv_load.setText("加载失败");
    }

    public void loadInlaySuccess() {
        tv_load.setText("加载成功");
        view_load.setVisibility(View.GONE);
    }

    //加载数据到现实出界面
    public void loadOutStart() {
        // Posted to the UI thread so a background caller can open the dialog, whereas the closing
        // helpers call closeLoadDialog on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDiglogUtils.showLoadDialog("请等待", true);
            }
        });

    }

    //得到标题高度
    public int getTitleHigh() {
        // The measured height is 0 until the title has gone through a layout pass, for example
        // when this is called directly in onCreate.
        return findViewById(R.id.rl_title).getMeasuredHeight();
    }

    //加载失败
    public void loadOutFail() {
        progressDiglogUtils.closeLoadDialog();
    }

    //加载成功
    public void loadOnAfter() {
        progressDiglogUtils.closeLoadDialog();
    }

    public void setLeftTextView(String leftTextView) {
        mBackwardbButton.setTextSize(12);
        mBackwardbButton.setVisibility(View.VISIBLE);
        mBackwardbButton.setText(leftTextView);
    }

    /**
     * The text goes through Html.fromHtml, so entities are allowed. A null colour keeps the
     * current colour, and a string that Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public void setRightTextView(String right, String colorString) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextSize(12);
        rightTextView.setText(Html.fromHtml(right));
        if (colorString != null) {
            rightTextView.setTextColor(Color.parseColor(colorString));
        }
        FontHelper.injectFont(rightTextView);
    }

    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public void setRightTextViewSize(float size) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextSize(size);
    }

    public void hideLeftBack() {
        mBackwardbButton.setVisibility(View.GONE);

    }

    public void hideTitle() {
        title_root.setVisibility(View.GONE);
    }

    public void showTitle() {
        title_root.setVisibility(View.VISIBLE);
    }

    public static void doAcitivity(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    public void doAcitivity(Class tClass) {
        Intent intent = new Intent(this, tClass);
        startActivity(intent);
    }

    public void doAcitivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void clickRightTextView() {

    }

    /**
     * Turns a language code into a shiftLanguage key, using the device language when the stored
     * type is "-1" and the stored type otherwise. Any unlisted code falls back to English: device
     * language "ja" with no stored type gives "_EN".
     */
    private void setLangua(){
        if(typeStr.equals("-1")){
            if(languageCode.equals("zh")){
                shiftLanguage("_ZH");
            }else if(languageCode.equals("en")){
                shiftLanguage("_EN");
            }else  if(languageCode.equals("fr")){
                shiftLanguage("_FR");
            }else if(languageCode.equals("es")) {
                shiftLanguage("_ES");
            }else  if(languageCode.equals("it")){
                shiftLanguage("_IT");
            }else if(languageCode.equals("pt")){
                shiftLanguage("_PT");
            }else if(languageCode.equals("de")){
                shiftLanguage("_DE");
            }else if(languageCode.equals("ar")){
                shiftLanguage("_AR");
            }else if(languageCode.equals("ru")){
                shiftLanguage("_RU");
            }else if(languageCode.equals("vi")){
                shiftLanguage("_VI");
            }else if(languageCode.equals("fr")){
                shiftLanguage("_FR");
            }else if(languageCode.equals("th")){
                shiftLanguage("_TH");
            }else if(languageCode.equals("pl")){
                shiftLanguage("_PL");
            }else {
                shiftLanguage("_EN");
            }
        }else {
            if(typeStr.equals("en")){
                shiftLanguage("_EN");
            }else if(typeStr.equals("zh")){
                shiftLanguage("_ZH");
            }else if(typeStr.equals("fr")){
                shiftLanguage("_FR");
            }else if(typeStr.equals("es")) {
                shiftLanguage("_ES");
            }else if(typeStr.equals("it")){
                shiftLanguage("_IT");
            }else if(typeStr.equals("pt")){
                shiftLanguage("_PT");
            }else if(typeStr.equals("de")){
                shiftLanguage("_DE");
            }else if(typeStr.equals("ar")){
                shiftLanguage("_AR");
            }else if(typeStr.equals("ru")){
                shiftLanguage("_RU");
            }else if(typeStr.equals("vi")){
                shiftLanguage("_VI");
            }else if(typeStr.equals("fr")){
                shiftLanguage("_FR");
            }else if(typeStr.equals("th")){
                shiftLanguage("_TH");
            }else if(typeStr.equals("pl")){
                shiftLanguage("_PL");
            }else {
                shiftLanguage("_EN");
            }
        }
    }

    /**
     * The parameter shadows the typeStr field and holds a key such as "_ZH", not a language code.
     * The method edits the Configuration of the base context's resources and also sets the JVM
     * default Locale, so later Locale.getDefault calls in the process return the new value.
     */
    public void shiftLanguage(String typeStr) {
        Resources resources = getBaseContext().getResources();
        Configuration configuration = resources.getConfiguration();
        switch (typeStr){
            case "_ZH":
                configuration.locale = Locale.CHINA;
                Locale.setDefault(Locale.CHINA);
                break;
            case "_EN":
                configuration.locale = Locale.ENGLISH;
                Locale.setDefault(Locale.ENGLISH);
                break;
            case "_FR":
                configuration.locale = Locale.FRANCE;
                Locale.setDefault(Locale.FRANCE);
                break;
            case "_ES":
                // The Locale constructor lower-cases the language, so "ES" yields the same locale
                // as "es".
                configuration.locale = new Locale("ES");
                Locale.setDefault(new Locale("ES"));
                break;
            case "_IT":
                configuration.locale = new Locale("IT");
                Locale.setDefault(new Locale("IT"));
                break;
            case "_PT":
                configuration.locale = new Locale("PT");
                Locale.setDefault(new Locale("PT"));
                break;
            case "_DE":
                configuration.locale = Locale.GERMAN;
                Locale.setDefault(Locale.GERMAN);
                break;
            case "_AR":
                configuration.locale = new Locale("AR");
                Locale.setDefault(new Locale("AR"));
                break;
            case "_RU":
                configuration.locale = new Locale("RU");
                Locale.setDefault(new Locale("RU"));
                break;
            case "_VI":
                configuration.locale = new Locale("VI");
                Locale.setDefault(new Locale("VI"));
                break;
            case "_TH":
                configuration.locale = new Locale("TH");
                Locale.setDefault(new Locale("TH"));
                break;
            case "_PL":
                configuration.locale = new Locale("PL");
                Locale.setDefault(new Locale("PL"));
                break;
            default:
                configuration.locale = Locale.ENGLISH;
                Locale.setDefault(Locale.ENGLISH);
                break;
        }

        // Pushes the edited configuration back to the resources, keeping the current display
        // metrics.
        resources.updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }
}
