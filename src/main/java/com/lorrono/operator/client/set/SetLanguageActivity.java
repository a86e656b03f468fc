/*
 * Screen that lets the user pick the app language from a radio group. On creation it reads the
 * code saved under the "type" preference key and checks the matching button. On each later change
 * it writes the new code back under the same key and opens the login screen. The stored codes are
 * two-letter strings: zh, en, fr, es, it, pt, de, ar, ru, vi, th and pl.
 */
package com.lorrono.operator.client.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.ui.LoginActivity;
import com.lorrono.operator.client.utils.SPUtil;

/**
 * 切换语言界面
 * 
 */
public class SetLanguageActivity extends AppBaseTitleBarActivity {
	/** 选择语言radiogroup*/
	private RadioGroup rg_set;
	/** 都可以选择语言 */
	private RadioButton rb_china, rb_fr, rb_english, rb_es, rb_bty, rb_de,rb_it,rb_bl,rb_ar,rb_vi,rb_ru,rb_th;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_nore_language);
		
		// Field names do not always match view ids: rb_bl holds the rb_pl button and rb_bty holds
		// the rb_pt button.
		rg_set = (RadioGroup) findViewById(R.id.rg_set);
		rb_china = (RadioButton) findViewById(R.id.rb_china);
		rb_bl= (RadioButton) findViewById(R.id.rb_pl);
		rb_english = (RadioButton) findViewById(R.id.rb_english);
		rb_es = (RadioButton) findViewById(R.id.rb_es);
		rb_bty = (RadioButton) findViewById(R.id.rb_pt);
		rb_ar= (RadioButton) findViewById(R.id.rb_ar);
		rb_vi = (RadioButton) findViewById(R.id.rb_vi);
		rb_th = (RadioButton) findViewById(R.id.rb_th);
		rb_fr = (RadioButton) findViewById(R.id.rb_fr);
		rb_ru = (RadioButton) findViewById(R.id.rb_ru);
		rb_de = (RadioButton) findViewById(R.id.rb_de);
		rb_it = (RadioButton) findViewById(R.id.rb_it);
		/** 判断上一次选择语言type有木有值？ */
		if(!TextUtils.isEmpty(SPUtil.get("type", "").toString())){
			// languageCode is replaced only when a non-empty code was saved; otherwise its prior value is
			// kept.
			languageCode = SPUtil.get("type","").toString();
		}
		// Example: a saved "pt" checks rb_bty; any code not listed falls through to checking
		// English.
		if(languageCode .equals("zh")){
			rb_china.setChecked(true);
		}else if (languageCode .equals("en")){
			rb_english.setChecked(true);
		}else if (languageCode.equals("fr")){
			rb_fr.setChecked(true);
		}else if (languageCode.equals("es")){
			rb_es.setChecked(true);
		}else if (languageCode.equals("it")){
			rb_it.setChecked(true);
		}else if (languageCode.equals("pt")){
			rb_bty.setChecked(true);
		}else if (languageCode.equals("de")){
			rb_de.setChecked(true);
		}else if (languageCode.equals("ar")){
			rb_ar.setChecked(true);
		}else if (languageCode.equals("ru")){
			rb_ru.setChecked(true);
		}else if (languageCode.equals("vi")){	
			rb_vi.setChecked(true);
		}else if (languageCode.equals("th")){
			rb_th.setChecked(true);
		}else if (languageCode.equals("pl")){
			rb_bl.setChecked(true);
		}else{
			rb_english.setChecked(true);
		}
		// Registered after the initial setChecked, so restoring the saved choice does not fire
		// this listener or reopen the login screen.
		rg_set.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId ==R.id.rb_china){
					SPUtil.put("type","zh");
				}else if (checkedId == R.id.rb_english){
					SPUtil.put("type","en");
				}else if (checkedId == R.id.rb_ru){
					SPUtil.put("type","ru");
				}else if (checkedId == R.id.rb_de){
					SPUtil.put("type","de");
				}else if (checkedId == R.id.rb_th){
					SPUtil.put("type","th");
				}else if (checkedId ==R.id.rb_vi){
					SPUtil.put("type","vi");
				}else if (checkedId ==R.id.rb_it){
					SPUtil.put("type","it");
				}else if (checkedId ==R.id.rb_pt){
					SPUtil.put("type","pt");
				}else if (checkedId ==R.id.rb_pl){
					SPUtil.put("type","pl");
				}else if (checkedId == R.id.rb_fr){
					SPUtil.put("type","fr");
				}else if (checkedId == R.id.rb_es){
					SPUtil.put("type","es");
				}else if (checkedId==R.id.rb_ar){
					SPUtil.put("type","ar");
				}
				// Runs on every change, even for an id matching no branch; in that case nothing is
				// saved but the login screen still opens.
				setLanguage();
			}
		});
		String language = getString(R.string.lan_set);
		setTitle(language);
	}
	
	/**
	 * 选择语言后回到登录界面
	 */
	public void setLanguage() {
		// The new code is only stored, not applied here; this activity is not finished, so it
		// stays below the login screen.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
}
