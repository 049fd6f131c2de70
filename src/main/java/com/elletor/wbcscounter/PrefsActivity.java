/*
 * Shows the sound and theme list preferences from the prefs XML and keeps each one's summary set
 * to the label of its selected entry. The summaries are filled in onResume. A change listener
 * registered from onResume until onPause keeps them current, so edits made while the screen is
 * visible show at once.
 */
package com.elletor.wbcscounter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	 /**
	  * These keys are the same strings MainActivity reads to choose its sound and theme.
	  */
	 public static final String KEY_SOUND_LIST_PREF = "soundListPref"; 
	 public static final String KEY_THEME_LIST_PREF = "themeListPref"; 
	 private ListPreference soundListPref, themeListPref;
	
	 @SuppressWarnings("deprecation")
	@Override
     protected void onCreate(Bundle savedInstanceState) { 
             super.onCreate(savedInstanceState); 
             addPreferencesFromResource(R.xml.prefs); 
             
             // Get a reference to the List Preferences so we can manipulate them later. 
             soundListPref = (ListPreference) getPreferenceScreen().findPreference(KEY_SOUND_LIST_PREF);
             themeListPref = (ListPreference) getPreferenceScreen().findPreference(KEY_THEME_LIST_PREF);
            
             
     } 
      
     @SuppressWarnings("deprecation")
	@Override 
     protected void onResume() { 
             super.onResume(); 
             // getEntry gives the display label for the stored value, so the summary shows the
             // chosen name rather than its number.
             soundListPref.setSummary(soundListPref.getEntry()); 
             themeListPref.setSummary(themeListPref.getEntry());
              
             // Set up a listener whenever a key changes 
             getPreferenceScreen().getSharedPreferences().  registerOnSharedPreferenceChangeListener(this); 
     } 

     @SuppressWarnings("deprecation")
	@Override 
     protected void onPause() { 
             super.onPause(); 

             // Unregister the listener whenever a key changes 
       getPreferenceScreen().getSharedPreferences().   unregisterOnSharedPreferenceChangeListener(this); 
     } 

      
      
     @SuppressWarnings("deprecation")
	@Override 
     public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { 
              
             // Update the summary of the preference whose value changed 
             if (key.equals(KEY_SOUND_LIST_PREF)) { 
                     // Keys other than the two list preferences fail both tests and leave the
                     // summaries unchanged.
                     soundListPref.setSummary( soundListPref.getEntry().toString());
             } 
             
             if (key.equals(KEY_THEME_LIST_PREF)) { 
                     themeListPref.setSummary( themeListPref.getEntry().toString());
             } 
     }

	
}
