/*
 * Gives FragmentActivity screens their common setup. onCreate applies the saved or system language
 * to the app resources and creates a progress dialog helper, and setContentView binds ButterKnife
 * views right after inflation. doActivity starts another screen, optionally with one Serializable
 * extra. Subclasses must call super.onCreate before inflating so text resolves in the chosen
 * locale.
 */
package com.lorrono.operator.client.api.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

import com.lorrono.operator.client.utils.ProgressDiglogUtils;
import com.lorrono.operator.client.utils.SPUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * Base of the screens without the title-bar frame. Unlike AppBaseTitleBarActivity it does not
 * register with AppManager; subclasses do that themselves.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created in onCreate, so it is null until super.onCreate has run.
     */
    protected ProgressDiglogUtils progressDiglogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();
        progressDiglogUtils = new ProgressDiglogUtils(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow inflation because ButterKnife looks the annotated views up in the
        // layout just set.
        ButterKnife.bind(this);
    }

    public void doActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void doActivity(Class<?> cls, String key, Serializable value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    /**
     * Same locale choice as AppBaseTitleBarActivity: the saved "type", else the current language,
     * English when not supported.
     */
    private void setLanguage() {
        // "-1" marks that no choice was saved. For example, a saved "de" gives new Locale("de"),
        // while a saved or system "ja" falls through to English.
        String type = SPUtil.get("type", "-1").toString();
        if (type.equals("-1")) {
            type = Locale.getDefault().getLanguage();
        }
        Locale locale;
        if (type.equals("zh")) {
            locale = Locale.CHINA;
        } else if (type.equals("fr")) {
            locale = Locale.FRANCE;
        } else if (Arrays.asList("es", "it", "pt", "de", "ar", "ru", "vi", "th", "pl").contains(type)) {
            locale = new Locale(type);
        } else {
            locale = Locale.ENGLISH;
        }
        // Changes the process-wide default too, so later locale-sensitive formatting follows the
        // same choice.
        Locale.setDefault(locale);
        Resources resources = getBaseContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Updates the base context's resources, which later string lookups and layout inflation
        // read.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
