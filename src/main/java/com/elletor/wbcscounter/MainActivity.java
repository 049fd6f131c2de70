/*
 * Keeps six tap counters and their running total, capped at 100, with a tap sound and row colours
 * chosen from shared preferences. A tap on a row's counter label or its button reaches onClick,
 * which adds one to that row and to the total, redraws the row's two-digit label and the three
 * total digits, and then checks for 100, where every tap target is disabled until reset. onResume
 * and onSharedPreferenceChanged both rebuild the SoundPool and set row colours from the
 * "soundListPref" and "themeListPref" strings. The pool, soundEffect and the two sound IDs are
 * shared state that onClick, checkEndOfTotal and reset read.
 */
package com.elletor.wbcscounter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * One instance is the click listener for all twelve tap targets and the preference-change
 * listener, so it owns the counts, the views and the sound pool together.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener  {
	
	// members
    private static final int THEME_1 = 1;
	/**
	 * Theme values match the integer parsed from the "themeListPref" string; a number with no case
	 * here leaves the row colours as they are.
	 */
	private static final int THEME_FULL_COLOR = 2 ;
	private static final int THEME_TWO_COLORS = 3;
	private static final int THEME_BLACK_WHITE = 4;
	/**
	 * Sound values match the integer parsed from "soundListPref"; EFFECT_SILENT builds no pool and
	 * makes every play call be skipped.
	 */
	private static final int EFFECT_SILENT = 0;
	private static final int EFFECT_BALLOON = 1;
	private static final int EFFECT_WATER_DROP = 2;
	private static final int EFFECT_TUT = 3;
	private int themeColors ;
	private int soundEffect;
	/**
	 * Rebuilt, after the previous one is released, each time the sound preference is read; it
	 * holds both the tap sound and the success sound.
	 */
	private SoundPool soundPool_cell;
	/**
	 * Sound IDs returned by SoundPool.load belong to the pool that produced them, so both are
	 * loaded again each time the pool is rebuilt.
	 */
	private int cellSound;
	private int successSound;
	private View row1, row2, row3, row4, row5, row6;	
	private TextView l1Counter,l2Counter,l3Counter,l4Counter,l5Counter,l6Counter, lTotalCounter,mTotalCounter,rTotalCounter;
	private ImageButton btn1,btn2,btn3,btn4,btn5,btn6;
	private SharedPreferences prefs;
	
	/**
	 * totalWBCs stays equal to the sum of the six row counts: each row increment in onClick is
	 * paired with one total increment, and reset zeroes all seven.
	 */
	private int totalWBCs,countOfCell_1,countOfCell_2, countOfCell_3, countOfCell_4, countOfCell_5, countOfCell_6;
	
	
	// methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The layout must be set before intialize, because its findViewById calls look up views in
		// this layout.
		setContentView(R.layout.activity_main2);
		intialize();
        // Makes the hardware volume keys adjust the music stream, which is the stream every
        // SoundPool here plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener stays registered until onDestroy, so changes made in PrefsActivity reach
        // this activity directly.
        prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroyed screen makes no more pools, and its last one is released.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (soundPool_cell != null) soundPool_cell.release();
	}

	@Override
	protected void onResume() {
		super.onResume();			
		
		// The list preference stores its value as a string, so it is parsed; with nothing stored,
		// the default "1" selects EFFECT_BALLOON.
		soundEffect = Integer.parseInt(prefs.getString("soundListPref", "1")) ;
		Log.i("pref",  "onResume - soundEffect " + soundEffect);
		// Each pass builds a new pool, so the old one is released first. onClick never touches the
		// pool while soundEffect is silent.
		if (soundPool_cell != null) soundPool_cell.release();
		switch (soundEffect) {
		case EFFECT_SILENT:
			// mute sound
			break;
		// Each sound case builds a pool of up to 20 simultaneous streams on the music stream, with
		// 0 as the sample-rate quality argument; load then returns a sound ID at priority 1 for
		// later play calls.
		case EFFECT_BALLOON:
			// balloon sound
			soundPool_cell = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);    
			cellSound = soundPool_cell.load(this, R.raw.balloon, 1);     
			break;
		case EFFECT_WATER_DROP:
			// water drop sound
			soundPool_cell = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);    
			cellSound = soundPool_cell.load(this, R.raw.water_drop, 1);     
			break;
		case EFFECT_TUT:
			// tut sound
			soundPool_cell = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);    
			cellSound = soundPool_cell.load(this, R.raw.tut, 1);  
			break;
			    
		default:
			break;
		}   
		// Loading takes time, so the success sound is loaded here, ready for when it plays.
		if (soundEffect != EFFECT_SILENT) successSound = soundPool_cell.load(this, R.raw.success, 1);
		
		// Parsed the same way as the sound preference; it defaults to THEME_1 when unset.
		themeColors = Integer.parseInt(prefs.getString("themeListPref", "1")) ;
		switch (themeColors) {
			case THEME_1:			
				row1.setBackgroundColor(getResources().getColor(R.color.row1));
      		  	row2.setBackgroundColor(getResources().getColor(R.color.row2));
      		  	row3.setBackgroundColor(getResources().getColor(R.color.row3));
      		  	row4.setBackgroundColor(getResources().getColor(R.color.row4));
      		  	row5.setBackgroundColor(getResources().getColor(R.color.row5));
      		  	row6.setBackgroundColor(getResources().getColor(R.color.row6));
				break;
			case THEME_FULL_COLOR:			
				row1.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row1));
	    		  row2.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row2));
	    		  row3.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row3));
	    		  row4.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row4));
	    		  row5.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row5));
	    		  row6.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row6));
				break;
			// Two colours alternate down the rows: odd rows take the first and even rows the
			// second.
			case THEME_TWO_COLORS:				
				row1.setBackgroundColor(getResources().getColor(R.color.two_color_theme_row1));
	    		  row2.setBackgroundColor(getResources().getColor(R.color.two_color_theme_row2));
	    		  row3.setBackgroundColor(getResources().getColor(R.color.two_color_theme_row1));
	    		  row4.setBackgroundColor(getResources().getColor(R.color.two_color_theme_row2));
	    		  row5.setBackgroundColor(getResources().getColor(R.color.two_color_theme_row1));
	    		  row6.setBackgroundColor(getResources().getColor(R.color.two_color_theme_row2));
				break;
			// Rows alternate white and black, starting with white.
			case THEME_BLACK_WHITE:				
				row1.setBackgroundColor(getResources().getColor(android.R.color.white));
	    		  row2.setBackgroundColor(getResources().getColor(android.R.color.black));
	    		  row3.setBackgroundColor(getResources().getColor(android.R.color.white));
	    		  row4.setBackgroundColor(getResources().getColor(android.R.color.black));
	    		  row5.setBackgroundColor(getResources().getColor(android.R.color.white));
	    		  row6.setBackgroundColor(getResources().getColor(android.R.color.black));
				break;

		default:
			break;
		}		
			 
	}	 
       
	// Initialize Class members (references to Layout views) - then Initialize Listeners
    private void intialize() {
    	// Initialize Class members     	
    	l1Counter =(TextView)findViewById(R.id.counter1);    	  	
    	l2Counter =(TextView)findViewById(R.id.counter2);
      	
  	  	l3Counter =(TextView)findViewById(R.id.counter3);
      	
  	  	l4Counter =(TextView)findViewById(R.id.counter4);    	
      	
  	  	l5Counter =(TextView)findViewById(R.id.counter5);
      	
  	  	l6Counter =(TextView)findViewById(R.id.counter6);
    	
  	  	lTotalCounter =(TextView)findViewById(R.id.lTotalCounter);
  	  	mTotalCounter =(TextView)findViewById(R.id.mTotalCounter);
  	  	rTotalCounter =(TextView)findViewById(R.id.rTotalCounter);
  	  	
  	  	// One ImageButton per row; onClick treats each row's button and its counter label the same
  	  	// way.
  	  	btn1 =(ImageButton)findViewById(R.id.btn1);
  	  	btn2 =(ImageButton)findViewById(R.id.btn2);
  	  	btn3 =(ImageButton)findViewById(R.id.btn3);
  	  	btn4 =(ImageButton)findViewById(R.id.btn4);
  	  	btn5 =(ImageButton)findViewById(R.id.btn5);
  	  	btn6 =(ImageButton)findViewById(R.id.btn6);
  	  	
  	  	row1 = findViewById(R.id.row1);
  	  	row2 = findViewById(R.id.row2);
  	  	row3 = findViewById(R.id.row3);
  	  	row4 = findViewById(R.id.row4);
  	  	row5 = findViewById(R.id.row5);
  	  	row6 = findViewById(R.id.row6);
  	  	
  	  	// initialize listeners
  	  	l1Counter.setOnClickListener(this);
  	  	l2Counter.setOnClickListener(this);
  	  	l3Counter.setOnClickListener(this);
  	  	l4Counter.setOnClickListener(this);
  	  	l5Counter.setOnClickListener(this);
  	  	l6Counter.setOnClickListener(this);  

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
  	  	
    	
    	//***************************************************
    	// for setting the text size of tv counter lables
    	// based on the screen size
    	//****************************************************
    	// Create a DisplayMetrics object and store the screen information in it
    	DisplayMetrics metrics = new DisplayMetrics();
    	// Fills metrics with the default display's size in pixels and its physical dots per inch
    	// along each axis.
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	 
    	// Obtain the found information from the metrics object
    	float x =metrics.xdpi;
    	float y = metrics.ydpi;
    	// The cast applies to x+y before the division, so the average is truncated: x=440.5 and
    	// y=441.2 give 881 / 2 = 440.
    	int mid = (int) (x+y)/2;
    	// Dividing the pixel diagonal by the average dots per inch gives the diagonal in inches.
    	// For example, 1080 x 1920 with mid 440 gives sqrt(1080^2 + 1920^2) ≈ 2202.9, so
    	// screenSize ≈ 5.0.
    	int height=metrics.heightPixels;
    	int width=metrics.widthPixels;
    	 
    	// Now here we calculate the screen size (Using Pythagoras theorem)
    	double screenSize =(Math.sqrt(Math.pow(height, 2)+Math.pow(width, 2))/mid);	  	 
    	Log.i("screenMetrics", "x= "+x);
    	Log.i("screenMetrics", "y= "+y);
    	Log.i("screenMetrics", "screenSize= "+screenSize);
    	Log.i("screenMetrics", "height= "+height);
    	Log.i("screenMetrics", "width= "+width);
    	
    	// This value is only logged; every branch of the ladder below replaces it.
    	float textSize=(float) (10*screenSize);
    	Log.i("screenMetrics", "textSize= "+textSize);
    	 // Sorts the diagonal into fixed text sizes: the 5.0 example falls in the 4.9 step and
    	 // gets 30. Anything under 3.0 gets 22, which is larger than the 3.0 and 3.5 steps.
    	 if(screenSize>=10.0f)
    	  textSize=74.0f;
    	  else if(screenSize>=9.0f)
    	  textSize=65.0f;
    	  else if(screenSize>=8.0f)
    	  textSize=55.0f;
    	  else if(screenSize>=6.9)
    	  textSize=50.0f;
    	  else if(screenSize>=6.0f)
    	  textSize=40.0f;
    	  else if(screenSize>=4.9)
    	  textSize=30.0f;
    	  else if(screenSize>=4.5f)
    	  textSize=24.0f;
    	  else if(screenSize>=3.9)
    	  textSize=20.0f;
    	  else if(screenSize>=3.5f)
    	  textSize=15.0f;
    	  else if(screenSize>=3.0f)
    	  textSize=12.0f;
    	  else
    	  textSize=22.0f;
    	  
    	  // Set The Text Size
    	  l1Counter.setTextSize(textSize);
    	  l2Counter.setTextSize(textSize);
    	  l3Counter.setTextSize(textSize);
    	  l4Counter.setTextSize(textSize);
    	  l5Counter.setTextSize(textSize);
    	  l6Counter.setTextSize(textSize);    	  
    	  
    	  // The three total digits are drawn 6 sp larger than the row counters.
    	  lTotalCounter.setTextSize(textSize + 6);
    	  mTotalCounter.setTextSize(textSize + 6);
    	  rTotalCounter.setTextSize(textSize + 6);
	}
    
    
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu, then gives the share item's provider the intent built by
        // getDefaultShareIntent.
        getMenuInflater().inflate(R.menu.main, menu);         
        // attach the share intent to the share menu item
        MenuItem shareMenuItem = menu.findItem(R.id.action_share);
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        mShareActionProvider.setShareIntent( getDefaultShareIntent());
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reset and settings are handled here; every item still reaches super, and its result is
		// returned.
		switch (item.getItemId()) {					
		case R.id.action_reset:
			reset();
			break;		
		case R.id.action_settings:
	         // PrefsActivity edits the same preferences this activity listens to, and onResume
	         // applies them again when this screen returns.
	         startActivity(new Intent(this, PrefsActivity.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onClick(View v) {
		// The tap sound plays before the counters change, on every accepted tap, including the one
		// that reaches 100.
		if (soundEffect != EFFECT_SILENT) {
			soundPool_cell.play(cellSound, 1, 1, 0, 0, 1);
		}		
		
		// A row responds to either its counter label or its button; the | operator evaluates both
		// getId comparisons.
		if (v.getId() == R.id.counter1 | v.getId() == R.id.btn1) {  
            totalWBCs++;
            countOfCell_1++;
            String cellCount = String.valueOf(countOfCell_1);
            // A single-digit count gets a leading zero, so 7 shows as "07" and 12 shows as "12".
            if(cellCount.length()==1) {
                l1Counter.setText("0"+cellCount);
            }else {
                l1Counter.setText(cellCount);
            }
            // The total is redrawn before the limit check, so 100 is on screen by the time the
            // success sound plays.
            setTotalCount();
            checkEndOfTotal();
        }

        if (v.getId() == R.id.counter2 | v.getId() == R.id.btn2) {   
            totalWBCs++;
            countOfCell_2++;
            String cellCount = String.valueOf(countOfCell_2);
            if(cellCount.length()==1) {
                l2Counter.setText("0"+cellCount);
            }else {
                l2Counter.setText(cellCount);
            }
            setTotalCount();
            checkEndOfTotal();
        }

        if (v.getId() == R.id.counter3 | v.getId() == R.id.btn3) {   
            totalWBCs++;
            countOfCell_3++;
            String cellCount = String.valueOf(countOfCell_3);
            if(cellCount.length()==1) {
                l3Counter.setText("0"+cellCount);
            }else {
                l3Counter.setText(cellCount);
            }
            setTotalCount();
            checkEndOfTotal();
        }

        if (v.getId() == R.id.counter4 | v.getId() == R.id.btn4) {   
            totalWBCs++;
            countOfCell_4++;
            String cellCount = String.valueOf(countOfCell_4);
            if(cellCount.length()==1) {
                l4Counter.setText("0"+cellCount);
            }else {
                l4Counter.setText(cellCount);
            }
            setTotalCount();
            checkEndOfTotal();
        }

        if (v.getId() == R.id.counter5 | v.getId() == R.id.btn5) {   
            totalWBCs++;
            countOfCell_5++;
            String cellCount = String.valueOf(countOfCell_5);
            if(cellCount.length()==1) {
                l5Counter.setText("0"+cellCount);
            }else {
                l5Counter.setText(cellCount);
            }
            setTotalCount();
            checkEndOfTotal();
        }

        if (v.getId() == R.id.counter6 | v.getId() == R.id.btn6) {   
            totalWBCs++;
            countOfCell_6++;
            String cellCount = String.valueOf(countOfCell_6);
            if(cellCount.length()==1) {
                l6Counter.setText("0"+cellCount);
            }else {
                l6Counter.setText(cellCount);
            }
            setTotalCount();
            checkEndOfTotal();
        }
	}	
	
	private void checkEndOfTotal() {
		// The total grows by one per tap, and all twelve tap targets are disabled once it equals
		// 100, so counting stops there until reset.
		if (totalWBCs == 100) {
			l1Counter.setClickable(false);
			l2Counter.setClickable(false);
			l3Counter.setClickable(false);
			l4Counter.setClickable(false);
			l5Counter.setClickable(false);
			l6Counter.setClickable(false);
			btn1.setClickable(false);
			btn2.setClickable(false);
			btn3.setClickable(false);
			btn4.setClickable(false);
			btn5.setClickable(false);
			btn6.setClickable(false);
			if (soundEffect != EFFECT_SILENT) {
				// The success sound was loaded into the same pool that holds the click sound.
				soundPool_cell.play(successSound, 1, 1, 0, 0, 1);
			}
		}
	}
	
	private void setTotalCount() {
        String totalCount = String.valueOf(totalWBCs) ;
        // Splits the total into three single-digit labels, padded with zeros on the left: 7 gives
        // 0, 0, 7 and 42 gives 0, 4, 2.
        if(totalCount.length()==1){
            lTotalCounter.setText("0");
            mTotalCounter.setText("0");
            rTotalCounter.setText(String.valueOf(totalCount.charAt(0)));
        }else if (totalCount.length()==2){
            lTotalCounter.setText("0");
            mTotalCounter.setText(String.valueOf(totalCount.charAt(0)));
            rTotalCounter.setText(String.valueOf(totalCount.charAt(1)));
        }else{
            // 100 is drawn as 1, 0, 0.
            lTotalCounter.setText(String.valueOf(totalCount.charAt(0)));
            mTotalCounter.setText(String.valueOf(totalCount.charAt(1)));
            rTotalCounter.setText(String.valueOf(totalCount.charAt(2)));
        }
	}		

	/**
	 * This runs while PrefsActivity is in front, because this activity stays registered, so a new
	 * sound or theme takes effect as soon as it is saved. Each key is tested separately, and other
	 * keys change nothing.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {
		Log.i("pref",  "onSharedPreferenceChanged");
		// This mirrors the sound switch in onResume, releasing the previous pool.
		if (key.equals("soundListPref")) {
			String prefValue = sharedPrefs.getString(key, "1");
			soundEffect = Integer.parseInt(prefValue);
			Log.i("pref",  "onSharedPreferenceChanged - soundEffect " + soundEffect);
			if (soundPool_cell != null) soundPool_cell.release();
			switch (soundEffect) {
			case EFFECT_SILENT:
				// mute sound
				break;
			case EFFECT_BALLOON:
				// balloon sound
				soundPool_cell = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);    
				cellSound = soundPool_cell.load(this, R.raw.balloon, 1);     
				break;
			case EFFECT_WATER_DROP:
				// water drop sound
				soundPool_cell = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);    
				cellSound = soundPool_cell.load(this, R.raw.water_drop, 1);     
				break;
			case EFFECT_TUT:
				// tut sound
				soundPool_cell = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);    
				cellSound = soundPool_cell.load(this, R.raw.tut, 1);  
				break;
				    
			default:
				break;
			}      
			if (soundEffect != EFFECT_SILENT) successSound = soundPool_cell.load(this, R.raw.success, 1);
		}		
		if (key.equals("themeListPref")) {
			String prefValue = sharedPrefs.getString(key, "1") ;
			themeColors = Integer.parseInt(prefValue);
			Log.i("pref",  "onSharedPreferenceChanged - soundEffect " + soundEffect);
			switch (themeColors) {
				case THEME_1:			
					row1.setBackgroundColor(getResources().getColor(R.color.row1));
          		  	row2.setBackgroundColor(getResources().getColor(R.color.row2));
          		  	row3.setBackgroundColor(getResources().getColor(R.color.row3));
          		  	row4.setBackgroundColor(getResources().getColor(R.color.row4));
          		  	row5.setBackgroundColor(getResources().getColor(R.color.row5));
          		  	row6.setBackgroundColor(getResources().getColor(R.color.row6));
					break;
				case THEME_FULL_COLOR:			
					row1.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row1));
		    		  row2.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row2));
		    		  row3.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row3));
		    		  row4.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row4));
		    		  row5.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row5));
		    		  row6.setBackgroundColor(getResources().getColor(R.color.full_color_theme_row6));
					break;
				

			default:
				break;
			}
		}

	}
	
	// Reset all counters and make them clickable again
	private void reset(){
		totalWBCs = 0;
		countOfCell_1 = 0;
		countOfCell_2 = 0;
		countOfCell_3 = 0;
		countOfCell_4 = 0;
		countOfCell_5 = 0;
		countOfCell_6 = 0;			
        // The labels are reset to the same zero-padded form onClick produces: two digits per row
        // and one per total digit.
        l1Counter.setText("00");
        l2Counter.setText("00");
        l3Counter.setText("00");
        l4Counter.setText("00");
        l5Counter.setText("00");
        l6Counter.setText("00");
        lTotalCounter.setText("0");
        mTotalCounter.setText("0");
        rTotalCounter.setText("0");			
					
		l1Counter.setClickable(true);
		l2Counter.setClickable(true);
		l3Counter.setClickable(true);
		l4Counter.setClickable(true);
		l5Counter.setClickable(true);
		l6Counter.setClickable(true);
		btn1.setClickable(true);
		btn2.setClickable(true);
		btn3.setClickable(true);
		btn4.setClickable(true);
		btn5.setClickable(true);
		btn6.setClickable(true);
		
		// Reset also plays the success sound from the current pool.
		if (soundEffect != EFFECT_SILENT) {
			soundPool_cell.play(successSound, 1, 1, 0, 0, 1);
		}
		
	}
	
	private Intent getDefaultShareIntent() {
		// A plain-text send intent for the share menu item; the subject is the app name.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)) ; 
		// The package name is appended directly after the share message text.
		shareIntent.putExtra(Intent.EXTRA_TEXT , getString(R.string.share_app_message) + getPackageName()) ;
		return shareIntent;
    }

	
	
  	  	
}
