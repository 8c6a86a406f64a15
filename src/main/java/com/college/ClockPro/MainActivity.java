/*
 * Runs the main screen of a college sports app. It has a four-page ViewPager for the schedule,
 * news, scores and options, plus a scrolling ticker of live scores or headlines. Tab buttons, page
 * swipes and launch extras all lead to populate methods. Each one inflates a fresh page view and
 * fills it from the shared caches on a background thread. It then posts back to the UI thread to
 * store the view in a field, notify the pager adapter and select the page. A self-rescheduling
 * runnable refreshes the visible tab and the ticker every minute. Start-up checks a stored
 * purchase file and downloads, at most daily, a score-checker file that gates live-score fetching.
 */
package com.college.ClockPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SmartAdapter.BasketballScoresAdapter;
import com.SmartAdapter.CollegeScheduleAdapter;
import com.SmartAdapter.FootballScoresAdapter;
import com.SmartAdapter.HeadlinesAdapter;
import com.SmartLicense.SmartLicenseChecker;
import com.SmartObjects.RatingPrompter.RatingPrompter;
import com.SmartUtils.AnimUtils;
import com.SmartUtils.GraphicUtils;
import com.SmartUtils.ImageCache;
import com.SmartUtils.LogUtils;
import com.SmartUtils.StringUtils;
import com.college.ClockProUtils.CollegeDataManager;
import com.college.ClockProUtils.Conference;
import com.college.ClockProUtils.NewScrollTextView;
import com.college.CollegeCaches.CollegeGameCache;
import com.college.CollegeCaches.CollegeHeadlineCache;
import com.college.CollegeCaches.CollegeScheduleCache;
import com.college.CollegeCaches.TimeRangeCache;
import com.college.Globals.Globals;
import com.college.Objects.CollegeGame;
import com.college.Objects.CollegeHeadline;
import com.college.Objects.CollegeSchedule;
import com.college.Parsing.CollegeHeadlineParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Handles clicks for its four tab buttons itself. It also listens to its own package-named
 * SharedPreferences, so a change of game type resets the sport and the conference.
 */
public class MainActivity extends Activity implements OnClickListener, OnSharedPreferenceChangeListener {
    private static final String TAG = "Clock Widget";
	
    private static final String CLASS_TAG = "MainActivity";
    /**
     * Holds the one loading dialog. showProgressDialog replaces it and dismissProgressDialog
     * closes whichever one is current, both on the UI thread.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True while a headline, a preview or the options screen has taken over. onKeyDown then turns
     * Back into showPreviousNewsView, and setTabSelected clears it.
     */
    private boolean isHeadlineShowing = false;
    private LayoutInflater mInflater;
    /**
     * Created with the activity on the UI thread, so every runnable that the background threads
     * post here runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel any pending refresh before a new one is
     * posted, which keeps at most one refresh chain alive.
     */
    private final Runnable mUpdateAllRunnable = new UpdateRunnable();

    private CollegeHeadlineCache mHeadlineCache;
    
    // Live Game Status
    private NewScrollTextView mScrollText;
    
 
    // Main Buttons and Lines
    private Button mNewsTabButton;
    private Button mScoresTabButton;
    private Button mOptionsTabButton;
    private Button mScheduleTabButton;
    
    /**
     * The underline views are only looked up in portrait orientation. In landscape they stay null,
     * which is why setTabSelected colours them only in portrait.
     */
    private ImageView mNewsLine;
    private ImageView mScoresLine;
    private ImageView mOptionLine;
    private ImageView mScheduleLine;
    private RelativeLayout mBottomLine;
    
    /**
     * updateAll queues its next run only while this container is shown.
     */
    private RelativeLayout mTabContent;

    // News
    private ListView mNewsListView;
    /**
     * Rebuilt on every populateNews. updateNews and loadMoreNews push fresh items into it later.
     */
    private HeadlinesAdapter mNewsListAdapter;
    /**
     * The load-more footer. It is set only when a news list gets 16 to 25 headlines, and
     * loadMoreNews reads it to swap its text for a progress bar and then remove it.
     */
    private View mNewsFooterView;
    
   
    
    /**
     * The last schedule or news list view that was built. showPreviousNewsView puts it back after
     * a headline or preview has replaced it.
     */
    private View mReturnNewsView;
    /**
     * The view the pager shows as page 1, which is either the news list or an open headline.
     */
    private View mReturnNewsView1;	
    

    
    /**
     * Page 3's view. It is a blank placeholder from onStart unless populateOptions replaces it.
     */
    private View mOptionView;
    
    private TimeRangeCache mTimeRangeCache;

    // Game Cache
    private CollegeGameCache mGameCache;
    
    // Schedules
    private CollegeScheduleCache mCollegeScheduleCache;
    private CollegeScheduleAdapter mCollegeScheduleAdapter;
    /**
     * Static, so the schedule week survives the activity being recreated in the same process and
     * is shared by every instance. getSportStatusData also reads it for the error footer text.
     */
    private static int mDisplayedScheduleWeek = 0;
    
    // Scores
    private int mSportId = 1;
    /**
     * Only the adapter for the current sport is filled. updateScores picks one by mSportId and
     * skips it while it is null.
     */
    private FootballScoresAdapter mFootballScoresAdapter;
    private BasketballScoresAdapter mBasketballScoresAdapter;

    // This is set as the view for the scores tab
    private View mReturnScoreView = null;
    /**
     * Page 0's view: either the schedule list or a preview or recap that replaced it.
     */
    private View mReturnScheduleView = null;
    
    private String strTeamColor;
    /**
     * The conference used by every populate and update method. Each populate call overwrites it,
     * and a preference change resets it to the sport's default.
     */
    private static String mLastViewedConferenceId = "9999";
    /**
     * Read from resources in onCreate and passed to the time-range and live-game updates.
     */
    private static String mPrimaryTeamId = "1";
    /**
     * Set per sport in onSharedPreferenceChanged. The ticker headlines and the headline lookup at
     * launch always use this, not the last viewed conference.
     */
    private static String mDefaultConferenceId = "9999";
    
    
    
    ViewPager vPage;
    MyPagerAdapter adapter;
    /**
     * Written by PageListener on each page selection.
     */
    static int currentPage;
    PageListener pageListener;
    /**
     * Replaced by a new handler on every checkScoreAvailability call.
     */
    ScoreCheckerHandler objScoreCheckerHandler;

    /**
     * Called when the Activity is created
     */
    public void onCreate(Bundle savedInstanceState) {
        
        // The no-title feature has to be requested before setContentView adds any content, so this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        
         // The download goes off the UI thread, where a network call throws; the file is read once it is in
         new Thread() {
             public void run() {
                 downloadScoreCheckerXML(Globals.urlScoreCheckRange);
                 // Re-reads the file once the download has finished, so the live-score gate can
                 // use a file fetched today. Because the check is synchronized, it never overlaps
                 // the UI-thread call further down.
                 checkScoreAvailability();
             }
         }.start();
         // With no valid purchase this starts the purchase screen and calls finish(). The rest of
         // onCreate still runs, because finish() does not return from this method.
         checkPurchase();
        vPage = (ViewPager)findViewById(R.id.myfivepanelpager);
        try {
            // Asks for a 32-bit window pixel format. A failure here is only logged.
            getWindow().setFormat(PixelFormat.RGBA_8888);
        } catch (Exception ex) {
            LogUtils.warning(CLASS_TAG, "Error setting RGBA_8888", ex);
        }        
        
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A first guess from resources, used only to pick the starting schedule week.
        // onSharedPreferenceChanged below overrides mSportId from the stored game_type.
        mSportId = getResources().getBoolean(R.bool.isFootball) ? 1 : 2;
        
        if (mSportId == 1) {
            mDisplayedScheduleWeek = CollegeDataManager.getFootballWeekNumber();
        } else if (mSportId == 2) {
            mDisplayedScheduleWeek = CollegeDataManager.getBasketballWeekNumber();
        }
        
        mPrimaryTeamId = getResources().getString(R.string.currentTeam);
        // Each cache comes from getInstance and is used by all the populate and update methods.
        mTimeRangeCache = TimeRangeCache.getInstance();
        mGameCache = CollegeGameCache.getInstance();
        mHeadlineCache = CollegeHeadlineCache.getInstance();
        mCollegeScheduleCache = CollegeScheduleCache.getInstance();
        
        mScrollText = (NewScrollTextView) findViewById(R.id.scrollText);
        
        // Set up the tabs buttons
        mScheduleTabButton = (Button) findViewById(R.id.schedule);
        mScoresTabButton = (Button) findViewById(R.id.scores);
        mNewsTabButton = (Button) findViewById(R.id.news);
        mOptionsTabButton = (Button) findViewById(R.id.options);
        mTabContent = (RelativeLayout) findViewById(R.id.tab_content);
        
        // Register one button for the click listener so that the "onClick()" method can handle it
        mScheduleTabButton.setOnClickListener(this);
        mScoresTabButton.setOnClickListener(this);
        mNewsTabButton.setOnClickListener(this);
        mOptionsTabButton.setOnClickListener(this);
        
        strTeamColor = getString(R.color.team_color);
    	
        // Set up lines for Portrait Mode
    	final int orientation = getResources().getConfiguration().orientation;        
        // The tab underline views exist only in the portrait layout, so they are looked up only
        // there.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	mScheduleLine = (ImageView) findViewById(R.id.schedule_line);
        	mNewsLine = (ImageView) findViewById(R.id.news_line);
        	mScoresLine = (ImageView) findViewById(R.id.scores_line);
        	mOptionLine = (ImageView) findViewById(R.id.option_line);
        	mBottomLine = (RelativeLayout) findViewById(R.id.imageLine);
        	mBottomLine.setBackgroundColor(getResources().getColor(R.color.team_color));
        }
                
        // Launch counting passes store code 1 for the first flag and 2 for the second. With
        // neither flag set, nothing is counted.
        boolean android_linked = getResources().getBoolean(R.bool.linkedToAndroidMarket);
        boolean amazon_linked = getResources().getBoolean(R.bool.linkedToAmazonMarket);
        
        // Let the RatingPrompter know that we have launched
        if (android_linked) {
            RatingPrompter.countAppLaunch(this, 1);
        } else if (amazon_linked) {
            RatingPrompter.countAppLaunch(this, 2);
        }
        
        // The same package-named preference file in which downloadScoreCheckerXML keeps its
        // fileStoreDate.
        final SharedPreferences mSharedPreferences = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Make sure we load preferences
        onSharedPreferenceChanged(mSharedPreferences, null);
        // This UI-thread call uses whatever score file is already on disk. If the background
        // download has not finished yet, that file may be from an earlier day.
        checkScoreAvailability();        
        // Browsing starts from the sport's default conference, which was loaded just above.
        mLastViewedConferenceId = mDefaultConferenceId;
       
    }
    /**
     * Creates the ClockWidget folder at the external storage root when it is missing. mkdir makes
     * only that last level.
     */
    private void createDir()
    {
    	 File clockWidgetDir = new File(Environment.getExternalStorageDirectory() + "/ClockWidget");
         if (!clockWidgetDir.isDirectory()){
        	 clockWidgetDir.mkdir();
         }
    }
    /**
     * Runs on the background thread started in onCreate, since it blocks on the network. The
     * stored fileStoreDate defaults to "NULL", which never equals a real date string, so the first
     * run always downloads.
     */
    private void downloadScoreCheckerXML(String strURL) {
		SharedPreferences mFilePrefernces = getSharedPreferences(getPackageName(),0);
		String dateofLastSave = mFilePrefernces.getString("fileStoreDate", "NULL");
		Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(new Date().getTime());
    	int day = cal.get (Calendar.DATE);
        int month = cal.get (Calendar.MONTH) + 1;
        int year = cal.get (Calendar.YEAR);
        // Joins year, month (1 to 12) and day with hyphens and no zero padding, so month 3 gives
        // "3", not "03". Only this method writes and compares the value, so the format just has to
        // stay the same here.
        String strCurrentDate = year + "-" + month + "-" + day ;
        // The score checker file is downloaded at most once a day
        if(!strCurrentDate.equals(dateofLastSave))
    	{
    		try {
				 // The file is overwritten in place on each download, and checkScoreAvailability
				 // reads the same path.
				 File xmlFile = new File(Environment.getExternalStorageDirectory() + "/ClockWidget/"+ Globals.deviceScoreCheckerXML);
				 createDir();
				 URL url = new URL(strURL);
				 HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				 urlConnection.setRequestMethod("GET");
				 urlConnection.connect();
				 
				 FileOutputStream fileOutput = new FileOutputStream(xmlFile);
				 InputStream inputStream = urlConnection.getInputStream();
				    //create a buffer...
				 byte[] buffer = new byte[1024];
				 int bufferLength = 0; 
				    // Copies the response in chunks of up to 1024 bytes until read reports the end
				    // of the stream.
				    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
				         fileOutput.write(buffer, 0, bufferLength);
				    }
				    fileOutput.close();  
				    inputStream.close();
				    urlConnection.disconnect();
				    // Only a whole download counts as today's, so a failed one is tried again at the next start
				    SharedPreferences.Editor editor = mFilePrefernces.edit();
				    editor.putString("fileStoreDate", strCurrentDate);
				    editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * The purchase type from the first record of the purchase file. readPurchaseXML grants access
     * only when it contains "sub".
     */
    private String strPurchaseState = "";
    /**
     * Set by checkScoreAvailability. It is true only while the current hour falls in one of
     * today's ranges, and updateLiveGameTicker reads it to decide whether to fetch live games.
     */
    boolean ScoreCheckAvailable = false;
	/**
	 * Called from onCreate on the UI thread, so the purchase file is parsed before the pager is
	 * set up. Without a valid purchase, the purchase screen opens and this activity finishes,
	 * taking itself off the back stack.
	 */
	public void checkPurchase()
    {
		Boolean isPurchased = readPurchaseXML();
		
		if(!isPurchased)
		{		
			Intent purchase= new Intent(this,purchaseV3.class);
			startActivity(purchase);
			finish();
		}
	}
    /**
     * Returns true only for a subscription whose expiry lies at least one whole day ahead. A
     * missing file, an empty record list, an unparsable number or date, or a type without "sub"
     * all end at the final false. Along the way it copies the expiry date and the instance id into
     * Globals.
     */
    public Boolean readPurchaseXML()
    {
        //  Get the XML
        String deviceXMLPathAppend = Globals.deviceXMLPath;
        deviceXMLPathAppend += getApplicationContext().getPackageName();
        deviceXMLPathAppend += "/files/";
        
        Log.i(TAG, "Main activity check purchase xml: "+deviceXMLPathAppend);
        try
        {
        	File xmlFile = new File(deviceXMLPathAppend, Globals.purchaseListXML);
			if (xmlFile.exists())
			{
	        	FileInputStream is = new FileInputStream(xmlFile);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                purchaseXMLHandler purchaseXML = new purchaseXMLHandler();
                xr.setContentHandler(purchaseXML);
                InputSource inSource = new InputSource(is);
                xr.parse(inSource);
                ArrayList<purchaseXMLDataSet> parseArr=purchaseXML.getParsedApplicatonData();
                
                // Only the first record is read. An empty list throws here, and the catch below
                // leads to false.
                purchaseXMLDataSet obj = parseArr.get(0);
                strPurchaseState = obj.type;
                Globals.expireDate = obj.expireDate;
                Log.i(TAG, "Number:"+obj.appInstanceId);
                // A non-numeric instance id throws here, before the expiry is checked, and also
                // leads to false.
                Globals.appInstanceId = Integer.parseInt(obj.appInstanceId);
                long previoustime = Long.parseLong(obj.time);
                
                // Now we can actually check to see if we're good to go                              
                if(strPurchaseState.contains("sub"))
                {
                    
                    String expireDate = Globals.expireDate;                
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
					Date dateOld = formatter.parse(expireDate);
	                Date now = new Date();
	                
	                // The parsed expiry is midnight at the start of that day in the device's zone.
	                // Integer division truncates toward zero: 36 hours ahead gives 1 and passes,
	                // 20 hours ahead gives 0 and fails, and any past expiry is negative.
	                int diffInDays = (int) ((dateOld.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
	                
	               if(diffInDays>0)return true;
	               else return false;
                 }
              }
        	}
        	catch (Exception e) {
        		e.printStackTrace();
			}
        
		return false;
	}
    
    // Change the selection here
    private void changePageSelection(int pos)
    {
    	
    	// Called from PageListener whenever the pager lands on a page, so swiping builds that
    	// page's content. Page 0 always loads the sport's current week, not the last one viewed.
    	// Page 1 is skipped while viewCounter is 1, so an opening headline is not replaced by the
    	// list. Page 2 reloads scores, and page 3 starts the preferences screen rather than
    	// filling the page.
    	if(pos==0)
    	{
    		 int week = 1;
             
             if (mSportId == 1) {
                 week = CollegeDataManager.getFootballWeekNumber();
             } else if (mSportId == 2) {
                 week = CollegeDataManager.getBasketballWeekNumber();
             }
    		
             populateCollegeScheduleWeek(week, mLastViewedConferenceId, AnimUtils.InFromTop);
    	}
    	else if(pos==1)
    	{
    		if(viewCounter!=1)
    			{
    			populateNews(mLastViewedConferenceId, AnimUtils.InFromTop);
    			}   	        	
    	}
    	else if(pos==2)
    	{
    		populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
    		
    	}
    	else if(pos==3)
    	{    		
    		showOptions();
    	}
    }
    
    /**
     * Called when the Activity is destroyed
     */
    @Override
    protected void onDestroy() {
        // Cancels the pending refresh, so no updateAll runs after the activity is gone.
        mHandler.removeCallbacks(mUpdateAllRunnable);
        super.onDestroy();
    }
    
    /**
     * Called when the Activity starts
     */
    protected void onStart() {
    	  // Rebuilds the pager on every start. Each page gets a blank placeholder so
    	  // instantiateItem never receives a null view, a new adapter replaces the old one, and
    	  // determineInitialPage then picks a page whose selection callback fills it. viewCounter
    	  // is reset to 0 so page 1 loads the news list.
    	  LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          viewCounter = 0;
          mReturnNewsView1 = inflater.inflate(R.layout.blank, null);
          mReturnScheduleView = inflater.inflate(R.layout.blank, null);
          mReturnScoreView = inflater.inflate(R.layout.blank, null);
          mOptionView = inflater.inflate(R.layout.blank,null);
          pageListener = new PageListener();
          // The listener is attached before the adapter and the initial page are set, so the
          // setCurrentItem calls in determineInitialPage reach changePageSelection.
          vPage.setOnPageChangeListener(pageListener);
          adapter = new MyPagerAdapter();		
          vPage.setAdapter(adapter);
    	determineInitialPage();
        super.onStart();
    }

    /**
     * Called when the Activity stops
     */
    protected void onStop() {
        mHandler.removeCallbacks(mUpdateAllRunnable);        
        super.onStop();
    }
    
    /**
     * Called when the Activity pauses
     */
    protected void onPause() {
    	// Pausing and stopping both cancel the refresh chain, and onResume restarts it.
    	mHandler.removeCallbacks(mUpdateAllRunnable);
        super.onPause();
    }
    
    /**
     * Called when the Activity resumes
     */
    protected void onResume() {
    	// This check is here just in case onPause got called before this function
    	mHandler.removeCallbacks(mUpdateAllRunnable);
    	// Restarts the refresh chain after one second. From then on updateAll queues itself every
    	// minute.
    	mHandler.postDelayed(mUpdateAllRunnable, 1000);
    	
        super.onResume();
    }
    
    /**
     * Called when a Shared Preference has changed. Reloads the game type and default conference.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called once by onCreate with a null key, which this method never reads, and again on
        // every preference change. A missing game_type counts as "1" (football), and any other
        // value selects sport 2. The conference is reset to that sport's default, and any pending
        // refresh is replaced by an immediate one unless the activity is finishing.
        if (sharedPreferences.getString("game_type", "1").equals("1")) {
            mSportId = 1;
            mDefaultConferenceId = getResources().getString(R.string.confId_football);
        } else {
            mSportId = 2;
            mDefaultConferenceId = getResources().getString(R.string.confId_basketball);
        }
        mLastViewedConferenceId = mDefaultConferenceId;
        
        mHandler.removeCallbacks(mUpdateAllRunnable);
        if (!this.isFinishing())
            mHandler.post(mUpdateAllRunnable);
    }

    /**
     * Overridden so that we can return the current tab.
     */    

    public Object onRetainNonConfigurationInstance() {
        // Encodes the selected tab for the recreated activity as tab, "_" and conference, with "%"
        // and the week added for the schedule. Schedule with conference 12 and week 3 gives
        // "schedule_12%3". The options tab, or no selection, returns null, which
        // determineInitialPage turns into the news page.
        if (mScoresTabButton.isSelected()) {
            return "scores" + "_" + mLastViewedConferenceId;
        } else if (mScheduleTabButton.isSelected()) {
            return "schedule" + "_" + mLastViewedConferenceId + "%" + mDisplayedScheduleWeek;
        } else if (mNewsTabButton.isSelected()) {
            return "news" + "_" + mLastViewedConferenceId;
        }
        
        return null;
    }
    /**
     * Overridden for the button OnClickListener
     */    
    
    public void onClick(View view) {
   
        // Each tab reloads its page with the last viewed conference, and the schedule tab always
        // opens the sport's current week. Options starts the preferences screen.
        if (view == mNewsTabButton) {
             populateNews(mLastViewedConferenceId, AnimUtils.InFromTop);
            
        } else if (view == mScoresTabButton) {
            populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
            
        } else if (view == mOptionsTabButton) {
            showOptions();
            
        } else if (view == mScheduleTabButton) {
            int week = 1;
            
            if (mSportId == 1) {
                week = CollegeDataManager.getFootballWeekNumber();
            } else if (mSportId == 2) {
                week = CollegeDataManager.getBasketballWeekNumber();
            }
            
            populateCollegeScheduleWeek(week, mLastViewedConferenceId, AnimUtils.InFromTop);
            
        }   
    }
    
    
    /**
     * Calls up the options activity, which allows the customization of the game type
     */
    void showOptions() {
        // Setting the flag here means that, until a populate method calls setTabSelected, Back is
        // handled by showPreviousNewsView.
        isHeadlineShowing = true;   // This marks us as no longer on the main screen
        
        Intent options = new Intent(this, PreferencesActivity.class);
        startActivity(options);
    }
    
    /**
     * Returning true consumes Menu, and Back while a headline is up. Every other key gets the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // If they hit menu, we call up the options
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showOptions();
            
        // If they hit back and they are on the headline screen, we go back to the previous view
        } else if (isHeadlineShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            showPreviousNewsView();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        
        return true;
    }
    
    
    /**
     * Determines which main page to show based on what is passed in in the Extras of the intent
     * or in the last non-configuration instance. It defaults to the news page if nothing matches.
     * 
     * This function is called during the onStart() method.
     */
    private void determineInitialPage() {
    	// A retained configuration string wins over the intent's "tab" extra. With neither, the
    	// empty string matches no prefix and page 1 (news) is chosen. Because the page listener is
    	// already attached, setCurrentItem(1) or setCurrentItem(2) fires onPageSelected, and
    	// changePageSelection fills that page.
    	String startingScreen = "";
        String lastConfId = mDefaultConferenceId;
        
        // This is where we get all of the data about which screen we should show
        try {
            final String fromIntent = getIntent().getStringExtra("tab");
            final String fromConfig = (String) getLastNonConfigurationInstance();
            
            if (fromConfig != null)                 startingScreen = fromConfig;
            else if (fromIntent != null)            startingScreen = fromIntent;
            
            // These if statements pull the conferenceId and/or week from the startingScreen string.
            // The parsed values are not used at the moment
            if (startingScreen.contains("%")) {
                // For "schedule_12%3", startIndex is 8 and endIndex is 11, so lastConfId becomes
                // "12" and temp becomes "3".
                int startIndex = startingScreen.indexOf('_');
                int endIndex = startingScreen.indexOf('%');
                lastConfId = startingScreen.substring(startIndex+1, endIndex);
                
                String temp = startingScreen.substring(startingScreen.indexOf('%')+1);
                try {
                    Integer.parseInt(temp);
                } catch (NumberFormatException nfe) {
                    // ignored
                }
            } else if (startingScreen.contains("_")) {
                // For "news_12" this gives "12".
                int startIndex = startingScreen.indexOf('_');
                lastConfId = startingScreen.substring(startIndex+1);
            }
            
            if (startingScreen.startsWith("scores")) {
            	vPage.setCurrentItem(2);
            } else if (startingScreen.startsWith("schedule")) {
            	// The pager already stands at 0, so no page change would load the schedule
            	changePageSelection(0);
            } else if (startingScreen.startsWith("news")) {
            	vPage.setCurrentItem(1);
            } else if (startingScreen.equalsIgnoreCase("headline")) {
                // A headline launch looks the "id" extra up among the cached headlines of the
                // default conference. If that headline is not cached, the news page opens instead.
                final String headlineId = getIntent().getStringExtra("id");
                final CollegeHeadline h = CollegeDataManager.findHeadlineById(
                        mHeadlineCache.getHeadlines(mSportId, mDefaultConferenceId), headlineId);
                
                if (h != null) {
                    setTabSelected(mNewsTabButton);
                    showHeadlineView(h);
                } else {
                    vPage.setCurrentItem(1);
                }
            } else {
                // This is where we set the default because it doesn't match anything else
                vPage.setCurrentItem(1);
            }
        } catch (Exception ex) {
            // Any failure falls back to the news page, including a retained object that is not a
            // String and so fails the cast above.
            LogUtils.warning(CLASS_TAG, "Error getting Extras from the calling Intent or NonConfig", ex);
            // This is where we set the default if there is an exception
            vPage.setCurrentItem(1);
        }
    }

    /**
     * Clears the headline flag and restores the saved list view. If no list was built yet, it
     * loads news for the default conference.
     */
    private void showPreviousNewsView() {
        isHeadlineShowing = false;
        if (mReturnNewsView != null) {
            AnimUtils.InFromLeft.animateView(mReturnNewsView);
            // The list goes back on the pager page that the headline or the preview took over
            if (vPage.getCurrentItem() == 0) mReturnScheduleView = mReturnNewsView;
            else mReturnNewsView1 = mReturnNewsView;
            // getItemPosition returns POSITION_NONE, so this rebuilds every page from the view
            // fields and picks up the restored one.
            adapter.notifyDataSetChanged();
        } else {
            populateNews(mDefaultConferenceId, AnimUtils.InFromTop);
        }
    }
    
    
    /**
     * Builds a schedule page for one week and conference. The shared fields are set first, so the
     * choosers, the error footer and the refresh all see the new week and conference. Data loads
     * on a background thread, blocking behind a progress dialog only when the cache has no entries
     * for that week. The list is then wired up on the UI thread and the pager moves to page 0.
     */
    private void populateCollegeScheduleWeek(final int week, final String confId, final AnimUtils animation) {
        mLastViewedConferenceId = confId;
        mDisplayedScheduleWeek = week;
        
        setTabSelected(mScheduleTabButton);
        
        // Set the View
        final RelativeLayout tab = (RelativeLayout) mInflater.inflate(R.layout.schedule_tab, null);
        final ImageButton schedule_back = (ImageButton) tab.findViewById(R.id.schedule_back);
        final ImageButton schedule_next = (ImageButton) tab.findViewById(R.id.schedule_next);
        final TextView week_number = (TextView) tab.findViewById(R.id.schedule_week_number);
        final TextView conf_name = (TextView) tab.findViewById(R.id.schedule_conf_name);
        final ListView scheduleListView = (ListView) tab.findViewById(R.id.list_schedules);
        scheduleListView.setCacheColorHint(0);
        
        // Both fields point at this schedule list: mReturnNewsView lets Close on a preview come
        // back here, and mReturnScheduleView is what page 0 shows.
        mReturnNewsView = tab;
        mReturnScheduleView = tab;
        
        // Set the button Listeners
        setScheduleButtons(schedule_back, schedule_next, week_number, conf_name, week, confId);

        // Set the week and conference text
        week_number.setText(CollegeDataManager.getWeekName(week, mSportId));
        if (mSportId == 1) {
            conf_name.setText(Conference.findByFootballId(confId).shortName());
        } else {
            conf_name.setText(Conference.findByBasketballId(confId).shortName());
        }

        // Create a thread so that we can progress dialog on the UI thread, and load any possible data on the background thread
        final Thread populateScheduleThread = new Thread() {
            public void run() {
                // Check if we have any data to show, if not, then run the progress dialog and get them
                if (mCollegeScheduleCache.getLeagueScheduleTotal(mSportId, week, confId) == 0) {
                    showProgressDialog();
                    mCollegeScheduleCache.updateLeagueSchedule(mSportId, week, confId);
                }
               
                // Figure out what position in the list we can scroll to if they are looking at
                // the current week.  Try to make them select the first schedule from today
                final int index = CollegeDataManager.getIndexOfTodaysFirstSchedule( 
                        mCollegeScheduleCache.getLeagueShedules(mSportId, week, confId));
                
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            
                            // Set up the schedule list
                            mCollegeScheduleAdapter = new CollegeScheduleAdapter(MainActivity.this, R.layout.schedule_row,
                                    mCollegeScheduleCache.getLeagueShedules(mSportId, 
                                            mDisplayedScheduleWeek, mLastViewedConferenceId));
                            
                            // This makes sure that we can still see the last schedule not hidden by the footer
                            if (mCollegeScheduleAdapter.getCount() > 0) {
                                setTimeZoneFooter(scheduleListView);
                            } else {
                                // With both flags set, the text reads "Schedules Are Not Available
                                // for :" and then, on a new line, the sport, the conference short
                                // name and the week name joined by " - ".
                                setErrorFooter(scheduleListView, "Schedules Are Not Available", true, true);
                            }
                            
                            // The footers go on before setAdapter, because ListView on older
                            // platform versions accepts footers only before an adapter is set.
                            scheduleListView.setAdapter(mCollegeScheduleAdapter);
                            // Scrolls to the index of today's first game, computed on the
                            // background thread from the same cached list.
                            scheduleListView.setSelection(index);
                            
                            setScheduleListListener(scheduleListView);
                            
                            // Kick off an update for the season schedule
                            updateLeagueSchedule(week, confId);
                        } catch (Exception ex) {
                            LogUtils.warning(CLASS_TAG, "Error setting up the Schedule Adapter", ex);
                        } finally {
                        	
                            // No matter what, we need to refresh the pager and show the schedule page
                            // Then dismiss the dialog
                        	
                        	adapter.notifyDataSetChanged();
                        	vPage.setCurrentItem(0);
                            // The dismiss is posted too, so it runs after the show that the
                            // background thread posted earlier.
                            dismissProgressDialog();
                        }
                       
                    }
                });
            }
        };
        populateScheduleThread.start();
    }
    
    /**
     * Shows the preview or recap of a game when you click on it in the schedule,
     * or shares the game if neither is available.
     * 
     * @param lv the ListView of CollegeSchedule objects
     */
    private void setScheduleListListener(final ListView lv) {
        // Looks the clicked row up by position in the cached list for the displayed week and
        // conference. A final game with a recap id opens the recap, and an unplayed game with a
        // preview id opens the preview. Anything else, such as an empty id, goes straight to the
        // share chooser. A null from the cache does nothing.
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(final AdapterView<?> a, final View v, int position, long id) {
                final CollegeSchedule schedule = mCollegeScheduleCache.getLeagueScheduleAtIndex(position, mSportId, 
                        mDisplayedScheduleWeek, mLastViewedConferenceId);
                
                if (null != schedule) {
                    boolean showRecap = schedule.isFinal && null != schedule.recapId && schedule.recapId.length() > 0;
                    boolean showPreview = !schedule.isFinal && null != schedule.previewId && schedule.previewId.length() > 0;
                    
                    if (showRecap) {
                        downloadPreviewRecap(schedule, schedule.recapId);
                    } else if (showPreview) {
                        downloadPreviewRecap(schedule, schedule.previewId);
                    } else {
                        shareSchedule(schedule);
                    }
                } // end if schedule != null
            }
        });
    }

    /**
     * Fetches the recap or preview with CollegeHeadlineParser off the UI thread. The result,
     * possibly null, goes to showPreviewRecapView on the UI thread, which shares the game instead
     * when it is null.
     */
    private void downloadPreviewRecap(final CollegeSchedule schedule, final String previewId) {
        final Thread downloadThread = new Thread() {
            public void run() {
                final CollegeHeadlineParser link = new CollegeHeadlineParser();
                final CollegeHeadline preview = link.getCollegePreviewRecap(mSportId, previewId);
                mHandler.post(new Runnable() {
                    public void run() {
                        showPreviewRecapView(schedule, preview);
                    }
                });
            }
        };
        downloadThread.start();
    }
    
    /**
     * Builds a plain-text share. The subject is the home name, " vs " and the visiting name, plus
     * " on " and the game day when the date parses. The body wraps the subject with a fixed
     * heading, the app name and a store link. A date that fails to parse only drops the date part.
     */
    private void shareSchedule(final CollegeSchedule schedule) {
        Date gameDate = null;
        try {
            gameDate = CollegeDataManager.getScheduleDate(schedule);
        } catch (ParseException e) {
            LogUtils.debug(CLASS_TAG, "Error parsing date for click listener");
        }
        
        // First we build the subject
        final StringBuilder subject = new StringBuilder();
        subject.append(schedule.homeTeamName);
        subject.append(" vs ");
        subject.append(schedule.visitingTeamName);
        if (null != gameDate) {
            subject.append(" on ");
            // The pattern gives the short weekday, a comma, two spaces, the short month and the
            // unpadded day number, in the default locale.
            subject.append(new SimpleDateFormat("EEE,  MMM d").format(gameDate));
        }
        
        // Now we build the body
        final StringBuilder body = new StringBuilder();
        body.append("- College Football Schedules -\n\n");
        body.append(subject.toString());
        body.append("\n\nSent by a friend with the ");
        body.append(getResources().getString(R.string.app_name));
        body.append(".  Check it out!\n\n");
        
        // And we add the link to the app
        boolean android_linked = getResources().getBoolean(R.bool.linkedToAndroidMarket);
        boolean amazon_linked = getResources().getBoolean(R.bool.linkedToAmazonMarket);
        String packageName = getPackageName();
        // The store link comes from a URL template whose "<packagename>" placeholder is replaced
        // by this app's package. With neither flag set, the body ends without a link.
        if (android_linked) {
            final String link = Globals.ANDROID_URL.replace("<packagename>", packageName);
            body.append(link);
        } else if (amazon_linked) {
            final String link = Globals.AMAZON_URL.replace("<packagename>", packageName);
            body.append(link);
        }
        
        // Now we create an Intent and send it out to the world
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, subject.toString()); 
        i.putExtra(Intent.EXTRA_TEXT, body.toString());
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "Share This Game"));
    }
    
    /**
     * Updates the League Schedule if necessary for a particular week and confId, in the
     * background and without a Progress Dialog.
     * 
     * @param week the week of the schedules to update
     * @param confId the id of the conference to update
     */    
    private void updateLeagueSchedule(final int week, final String confId) {        
        // Refetches only when the cache reports the entry as stale, then gives the new list to the
        // adapter on the UI thread. A null adapter, before any schedule page has been built, is
        // skipped.
        final Thread updateScheduleThread = new Thread() {
            public void run() {
                if (mCollegeScheduleCache.shouldUpdateLeagueSchedule(mSportId, week, confId)) {
                    mCollegeScheduleCache.updateLeagueSchedule(mSportId, week, confId);
                    
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                if (mCollegeScheduleAdapter != null) {
                                    mCollegeScheduleAdapter.setItems(mCollegeScheduleCache.getLeagueShedules(
                                            mSportId, week, confId));
                                    mCollegeScheduleAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex) {
                                LogUtils.warning(CLASS_TAG, "Error Updating the Schedules Adapter", ex);
                            }
                        }
                    });
                }
            }
        };
        updateScheduleThread.start();
    }
    
    /**
     * Football weeks run from 1 to 16 and basketball weeks from 1 to 19. The enable checks form an
     * if-else chain, so week 1 disables only Back. The click handlers check the same bounds again,
     * capture this page's week and conference, and step one week. Tapping the week label or the
     * conference label opens a chooser for that value.
     */
    private void setScheduleButtons(final ImageButton schedule_back, final ImageButton schedule_next, 
            final TextView week_text, final TextView conf_text, final int week, final String confId) {
        
        // This makes both buttons active, but disables one if you are look at the first or last week
        schedule_back.setEnabled(true);
        schedule_next.setEnabled(true);
        
        if (week <= 1) {
            schedule_back.setEnabled(false);
        } else if (mSportId == 1 && week >= 16) {
            schedule_next.setEnabled(false);
        } else if (mSportId == 2 && week >= 19) {
            schedule_next.setEnabled(false);
        }
        
        schedule_back.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (week > 1)
                    populateCollegeScheduleWeek(week-1, confId, AnimUtils.InFromLeft);
            }
        });
        
        schedule_next.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mSportId == 1 && week < 16) {
                    populateCollegeScheduleWeek(week+1, confId, AnimUtils.InFromRight);
                } else if (mSportId == 2 && week < 19) {
                    populateCollegeScheduleWeek(week+1, confId, AnimUtils.InFromRight);
                }
            }
        });
        
        week_text.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showScheduleWeekSpinner(confId);
            }
        });
        
        conf_text.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showScheduleConferenceSpinner(week);
            }
        });
    }
    
    /**
     * Brings up an AlertDialog.Builder allowing the user to select a week for the Schedule.
     * 
     * @param confId the conference id
     */
    private void showScheduleWeekSpinner(final String confId) {
        // The chooser lists the sport's week array. Item indexes start at 0, so the first entry
        // loads week 1 and the fifth loads week 5, keeping the given conference.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Week");
        builder.setCancelable(true);
        
        if (mSportId == 1) {
            builder.setItems(R.array.football_schedule_weeks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    populateCollegeScheduleWeek(item+1, confId, AnimUtils.InFromTop);
                }
            }).show();
        } else {
            builder.setItems(R.array.basketball_schedule_weeks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    populateCollegeScheduleWeek(item+1, confId, AnimUtils.InFromTop);
                }
            }).show();
        }
    }
    
    /**
     * Both sports share one conference list. The picked index is mapped to that conference's
     * football or basketball id, and the given week is kept.
     */
    private void showScheduleConferenceSpinner(final int week) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Conference");
        builder.setCancelable(true);
        
        final Drawable icon = getTeamIcon();
        if (icon != null) builder.setIcon(icon);
        
        if (mSportId == 1) {
            builder.setAdapter(Conference.getArrayAdapter(this), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    populateCollegeScheduleWeek(week, Conference.findIndex(item).footballId(), AnimUtils.InFromTop);
                }
            }).show();
        } else {
            builder.setAdapter(Conference.getArrayAdapter(this), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    populateCollegeScheduleWeek(week, Conference.findIndex(item).basketballId(), AnimUtils.InFromTop);
                }
            }).show();
        }
    }
    
    /**
     * Runs on the UI thread; with no headline it shares the game instead. Otherwise it builds a
     * headline-style view with no image, a Share Game button and a Close button. The view goes on
     * page 0 in place of the schedule list, and the headline flag is set, so Back and Close both
     * restore the list through showPreviousNewsView.
     */
    public void showPreviewRecapView(final CollegeSchedule schedule, final CollegeHeadline headline) {
        if (null == headline) {
            shareSchedule(schedule);
        } else {
            try {
                showProgressDialog();
                
                isHeadlineShowing = true;   // This marks us as no longer on the main screen
                
                // Sets up the View
                final View tab = mInflater.inflate(R.layout.headline_view, null);
                AnimUtils.InFromRight.animateView(tab);
                
                // Sets up the image
                final ImageView headlineImage = (ImageView) tab.findViewById(R.id.headline_image);
                headlineImage.setVisibility(View.GONE);
                
                // Sets up the title
                final TextView headlineTitle = (TextView) tab.findViewById(R.id.headline_title);
                headlineTitle.setText(headline.title);
                
                // Sets up the body
                final TextView headlineContent = (TextView) tab.findViewById(R.id.headline_content);
                // Collapses blank lines and then doubles every break, so paragraphs end up
                // separated by exactly one blank line: "a\n\nb\nc" becomes "a\nb\nc" and then
                // "a\n\nb\n\nc".
                String content = StringUtils.smartTrim(headline.content).replaceAll("\n\n", "\n").replaceAll("\n", "\n\n");
                
                // Adds in the source
                if (headline.sourceTitle.length() > 0 || headline.sourceAuthor.length() > 0) {
                    content += "\n";
                    if (headline.sourceTitle.length() > 0) 
                        content += "\n" + headline.sourceTitle;
                    if (headline.sourceAuthor.length() > 0 && !headline.sourceAuthor.equalsIgnoreCase(headline.sourceTitle))
                        content += "\n" + headline.sourceAuthor;
                }
                
                // The tab and space indent the first line.
                headlineContent.setText("\t " + content);
                
                // Set up the button for sharing the recap
                final Button shareHeadline = (Button) tab.findViewById(R.id.headline_share);
                shareHeadline.setText("Share Game");
                shareHeadline.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        shareSchedule(schedule);
                    }
                });
                
                // Turns the "view on web" button into a close button
                final Button viewHeadlineOnline = (Button) tab.findViewById(R.id.headline_view);
                viewHeadlineOnline.setText("Close");
                viewHeadlineOnline.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        showPreviousNewsView();
                    }
                });
                
                // Page 0 now shows the preview. While the pager stays on page 0,
                // showPreviousNewsView later puts mReturnNewsView back there.
                mReturnScheduleView = tab;
                adapter.notifyDataSetChanged();
                vPage.setCurrentItem(0);
                
            } catch (Exception ex) {
                // On failure the schedule page is rebuilt and the share chooser opens, so the tap
                // still leads somewhere.
                LogUtils.error(CLASS_TAG, "ERROR Creating Preview/Recap Activity: ", ex);
                populateCollegeScheduleWeek(mDisplayedScheduleWeek, mLastViewedConferenceId, AnimUtils.InFromTop);
                shareSchedule(schedule);
            } finally {
                dismissProgressDialog();
            }
        } // end schedule has a preview
    }
    
    /**
     * Adds the content for the headline view based on a CollegeHeadline that is passed in.
     * 
     * @param headline the CollegeHeadline to show
     */
       
    public void showHeadlineView(final CollegeHeadline headline) {
        // Opens a full headline on pager page 1. The image loads from ImageCache only when
        // imageUrl is non-empty. The text is prepared on a background thread, which stores the
        // view in mReturnNewsView1 and posts the page switch to the UI thread. The outer catch
        // covers only failures before that thread starts, and it falls back to the news list.
        final View tab = mInflater.inflate(R.layout.headline_view, null);
        AnimUtils.InFromRight.animateView(tab);

        try {
            // Sets up the image
            final ImageView headlineImage = (ImageView) tab.findViewById(R.id.headline_image);

            if (!headline.imageUrl.equals("")) {
                try {
                    ImageCache.getInstance().fillImageView(headlineImage, headline.imageUrl);
                    headlineImage.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    LogUtils.error(CLASS_TAG, "Error loading image from ImageCache: ", ex);
                    headlineImage.setVisibility(View.GONE);
                }
            }
            
            final Thread showViewThread = new Thread() {
                public void run() {
                    showProgressDialog();
                    
                    // Sets up the title
                    final TextView headlineTitle = (TextView) tab.findViewById(R.id.headline_title);
                    headlineTitle.setText(headline.title);
                    
                    // Sets up the body
                    final TextView headlineContent = (TextView) tab.findViewById(R.id.headline_content);
                    String content = headline.content;
                    
                    // Remove anything that shouldn't be displayed on mobile
                    String startString = "<removeformobile>";
                    String endString = "</removeformobile>";
                    // Removes every marked block together with its markers, so
                    // "A<removeformobile>x</removeformobile>B" becomes "AB". The end marker is
                    // searched from the start marker's position, so each start pairs with the next
                    // end after it.
                    while (content.contains(startString)) {
                         //The "Start" index is where we found the Token
                         int startIndex = content.indexOf(startString); 
                         // The "end" index is where we found the end Token
                         int endIndex = content.indexOf(endString, startIndex); 
                         // This is the original content from the beginning, up until the start token
                         String contentPrefix = content.substring(0, startIndex); 
                         // This is the original content from the end Token onwards
                         String contentSuffix  = content.substring(endIndex + endString.length(), content.length()); 

                         content = contentPrefix + contentSuffix; // These are joined together.
                     }
                    
                    // Unlike the preview text, breaks are doubled without collapsing first: "a\nb"
                    // becomes "a\n\nb", and an existing blank line grows to two.
                    content = content.replace("\n", "\n\n");
                    
                    // Adds in the source
                    if (headline.sourceTitle.length() > 0 || headline.sourceAuthor.length() > 0) {
                        content += "\n";
                        if (headline.sourceTitle.length() > 0) 
                            content += "\n" + headline.sourceTitle;
                        if (headline.sourceAuthor.length() > 0 && !headline.sourceAuthor.equalsIgnoreCase(headline.sourceTitle))
                            content += "\n" + headline.sourceAuthor;
                    }
                    
                    headlineContent.setText("\t " + content);
                    
                    // Set up the button for sharing the headline
                    final Button shareHeadline = (Button) tab.findViewById(R.id.headline_share);
                    // Shares the source URL as the text, with the title after a fixed "College
                    // News: " prefix as the subject.
                    shareHeadline.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, headline.sourceUrl);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "College News: " + headline.title);
                            shareIntent.setType("text/plain");
                            startActivity(Intent.createChooser(shareIntent, "Share"));
                        }
                    });
                    
                    // Show or hide the button for seeing this headline online
                    final Button viewHeadlineOnline = (Button) tab.findViewById(R.id.headline_view);
                    // Page 1 shows this view after the posted notifyDataSetChanged.
                    // mReturnNewsView still holds the list for Back.
                    mReturnNewsView1 = tab;

                    // With no source URL the web button is hidden. Otherwise it opens the URL with
                    // ACTION_VIEW.
                    if (headline.sourceUrl.equals("")) {
                        viewHeadlineOnline.setVisibility(View.GONE);
                    } else {
                        viewHeadlineOnline.setVisibility(View.VISIBLE);
                        viewHeadlineOnline.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                final Uri uri = Uri.parse(headline.sourceUrl);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        });
                    }
                    
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                isHeadlineShowing = true;   // This marks us as no longer on the main screen
                                dismissProgressDialog();
                                adapter.notifyDataSetChanged();
                                viewCounter = 1;    // Keeps the page change from loading the news list over the headline
                                vPage.setCurrentItem(1);
                                viewCounter = 0;
                                
                            } catch (Exception ex) {
                                dismissProgressDialog();
                                LogUtils.error(CLASS_TAG, "Error setting up the Headline view: ", ex);
                            }
                        }
                    });
                }
            };
            
            showViewThread.start();
        } catch (Exception ex) {
            LogUtils.error(CLASS_TAG, "ERROR Creating Headline Activity: ", ex);
            populateNews(mDefaultConferenceId, AnimUtils.InFromTop);
        }
    }

     
    
    /**
     * Sets up a scoresview generic to both Football and Basketball.  The actual content is defined by the adapter.
     * 
     * @param confId the id of the conference the user wishes to view
     */
    private void populateScores(String confId, final AnimUtils animation) {
        // Builds the scores page for one conference. It shows cached games at once, or blocks
        // behind a progress dialog when the cache holds none. The list scrolls to the first live
        // game, updateScores then refreshes stale data, and the pager moves to page 2.
        mLastViewedConferenceId = confId;
        
        setTabSelected(mScoresTabButton);
        
        final View tab = mInflater.inflate(R.layout.scores_tab, null);
        final ImageButton schedule_back = (ImageButton) tab.findViewById(R.id.scores_back);
        final ImageButton schedule_next = (ImageButton) tab.findViewById(R.id.scores_next);
        final TextView conf_name = (TextView) tab.findViewById(R.id.scores_conf_name);
        final ListView scoresListView = (ListView) tab.findViewById(R.id.list_scores);
        scoresListView.setCacheColorHint(0);
        
        // Set up the View
        mReturnScoreView = tab;
        
        // Set up the Conference name
        final String conferenceText;
        // setScoresButtons reads this label back to find the conference's position, so the name
        // has to be set before that call below.
        if (mSportId == 1) {
            conferenceText = Conference.findByFootballId(mLastViewedConferenceId).fullName();
        } else if (mSportId == 2) {
            conferenceText = Conference.findByBasketballId(mLastViewedConferenceId).fullName();
        } else {
            conferenceText = null;
        }
    
        if (conferenceText != null) 
            conf_name.setText(conferenceText);
        
        // Set up the buttons
        setScoresButtons(schedule_back, schedule_next, conf_name);
        
        // Create a thread so that we can progress dialog on the UI thread, and load any possible data on the background thread
        final Thread populateScoresThread = new Thread() {
            public void run() {
                // Check if we have any data to show, if not, then run the progress dialog and get them
                if (mGameCache.getWeekGameTotal(mSportId, mLastViewedConferenceId) == 0) {
                    showProgressDialog();
                    mGameCache.updateWeekGames(mSportId, mLastViewedConferenceId);
                }
                
                final ArrayList<CollegeGame> gamesThisWeek = mGameCache.getWeekGames(mSportId, 
                        mLastViewedConferenceId);
            
                // Figure out what position in the list we can scroll to.
                // Try to make them select the first live game
                final int index = CollegeDataManager.getIndexOfFirstLiveGame(gamesThisWeek);
                
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // Football and basketball use different adapters and row layouts. Each
                            // branch reads the list from the cache again and keeps its adapter, so
                            // updateScores can refresh it.
                            if (mSportId == 1) {
                            	final ArrayList<CollegeGame> footballGamesThisWeek = mGameCache.getWeekGames(mSportId, mLastViewedConferenceId);
                            	mFootballScoresAdapter = new FootballScoresAdapter(MainActivity.this, R.layout.scores_row, footballGamesThisWeek);
                            	
                            	// This makes sure that we can still see the last schedule not hidden by the footer
                                if (mFootballScoresAdapter.getCount() > 0) {
                                    setTimeZoneFooter(scoresListView);
                                } else {
                                    // Without the week flag the text ends with the sport and the
                                    // conference only.
                                    setErrorFooter(scoresListView, "Scores Are Not Available", true, false);
                                }
                                
                                scoresListView.setAdapter(mFootballScoresAdapter);                                
                            } else if (mSportId == 2) {
                            	final ArrayList<CollegeGame> basketballGamesThisWeek = mGameCache.getWeekGames(mSportId, mLastViewedConferenceId);
                            	
                            	mBasketballScoresAdapter = new BasketballScoresAdapter(MainActivity.this, R.layout.scores_basketball_row, basketballGamesThisWeek);
                                
                            	// This makes sure that we can still see the last schedule not hidden by the footer
                                if (mBasketballScoresAdapter.getCount() > 0) {
                                    setTimeZoneFooter(scoresListView);
                                } else {
                                    setErrorFooter(scoresListView, "Scores Are Not Available", true, false);
                                }
                                
                                scoresListView.setAdapter(mBasketballScoresAdapter);    
                            }
                                                       
                            // index was computed on the background thread from the list read
                            // there.
                            scoresListView.setSelection(index);
                            
                            // Kick off a thread to update the scores
                            updateScores();
                        } catch (Exception ex) {
                            LogUtils.error(CLASS_TAG, "Error setting up the Scores Adapter", ex);
                        } finally {
                            // No matter what, we need to refresh the pager and show the scores page
                            // Then dismiss the dialog                        	
                        	adapter.notifyDataSetChanged();
                        	vPage.setCurrentItem(2);
                        	dismissProgressDialog();
                        }
                    }
                });
            }
        };
        populateScoresThread.start();
    }
    
    /**
     * Updates the scores if necessary for the current sport's Scores Adapter.  No progress dialog should occur.
     */
    private void updateScores() {
        
        // Refetches the week's games only when the cache reports them as stale. The fresh list
        // then goes to the current sport's adapter on the UI thread, and a null adapter is
        // skipped.
        final Thread updateScoresThread = new Thread() {
            public void run() {
                if (mGameCache.shouldUpdateWeeksGames(mSportId, mLastViewedConferenceId)) {
                    mGameCache.updateWeekGames(mSportId, mLastViewedConferenceId);
                    
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                if (mSportId == 1) {
                                    if (mFootballScoresAdapter != null) {
                                    	mFootballScoresAdapter.setItems(mGameCache.getWeekGames(mSportId, mLastViewedConferenceId));
                                        mFootballScoresAdapter.notifyDataSetChanged();
                                    }
                                } else if (mSportId == 2) {
                                    if (mBasketballScoresAdapter != null) {
                                    	mBasketballScoresAdapter.setItems(mGameCache.getWeekGames(mSportId, mLastViewedConferenceId));
                                    	mBasketballScoresAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception ex) {
                                LogUtils.error(CLASS_TAG, "Error Updating the Scores Adapter", ex);
                            }
                        }
                    });
                }
            }
        };
        
        updateScoresThread.start();
    }
    
    /**
     * Finds the shown conference's position by its full name in the shared list of
     * totalConferences() entries. Position 0 disables Back, and the last position disables Next.
     * Each click maps the position plus or minus one to the sport's conference id and rebuilds the
     * scores page.
     */
    private void setScoresButtons(final ImageButton scores_back, final ImageButton scores_next, final TextView scores_text) {    
        final int total = Conference.totalConferences();
        final int index = Conference.findIndexByFullName(scores_text.getText().toString());
        
        // This makes both buttons active, but disables one if you are look at the first or last conference
        scores_back.setEnabled(true);
        scores_next.setEnabled(true);
        
        if (index <= 0) {
            scores_back.setEnabled(false);
        } else if (index >= (total-1) ) {
            scores_next.setEnabled(false);
        }
        
        scores_back.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String nextConfId = mLastViewedConferenceId;
                if (mSportId == 1) {
                    nextConfId = Conference.findFootballIdByIndex(index-1);
                } else if (mSportId == 2) {
                    nextConfId = Conference.findBasketballIdByIndex(index-1);
                }
                populateScores(nextConfId, AnimUtils.InFromLeft);
            }
        });
        
        scores_next.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String nextConfId = mLastViewedConferenceId;
                if (mSportId == 1) {
                    nextConfId = Conference.findFootballIdByIndex(index+1);
                } else if (mSportId == 2) {
                    nextConfId = Conference.findBasketballIdByIndex(index+1);
                }
                populateScores(nextConfId, AnimUtils.InFromRight);
            }
        });
        
        scores_text.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showScoresConferenceSpinner();
            }
        });
    }
    
    /**
     * Sets the conference before rebuilding; populateScores then sets it again from its argument.
     */
    private void showScoresConferenceSpinner() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Conference");
        builder.setCancelable(true);
        
        final Drawable icon = getTeamIcon();
        if (icon != null) builder.setIcon(icon);
        
        if (mSportId == 1) {
            builder.setAdapter(Conference.getArrayAdapter(this), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    mLastViewedConferenceId = Conference.findIndex(item).footballId();
                    populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
                }
            }).show();
        } else {
            builder.setAdapter(Conference.getArrayAdapter(this), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    mLastViewedConferenceId = Conference.findIndex(item).basketballId();
                    populateScores(mLastViewedConferenceId, AnimUtils.InFromTop);
                }
            }).show();
        }
    }
    
    /**
     * Shows the customized preference screen in the options page.
     */
    private void populateOptions() {
        // Puts the custom preference layout on page 3, marks the options tab and shows that page.
        setTabSelected(mOptionsTabButton);
        
        // Instead of showing a built in preference activity, we open a customized screen
        final View tab = mInflater.inflate(R.layout.custom_pref, null);
        mOptionView = tab;
        adapter.notifyDataSetChanged();
        vPage.setCurrentItem(3);
    }
    
    /**
     * Adds the content for the news tab to the pager
     */
    private void populateNews(String confId, final AnimUtils animation) {
        // Builds the news page for a conference. Unlike schedules and scores, headlines are
        // refetched behind the progress dialog whenever the cache says they are stale, not only
        // when it is empty. The view becomes both the Back target and page 1's view.
        mLastViewedConferenceId = confId;
        
        setTabSelected(mNewsTabButton);
        
        final View tab = mInflater.inflate(R.layout.news_tab, null);
        final ImageButton schedule_back = (ImageButton) tab.findViewById(R.id.news_back);
        final ImageButton schedule_next = (ImageButton) tab.findViewById(R.id.news_next);
        final TextView conf_name = (TextView) tab.findViewById(R.id.news_conf_name);
        mNewsListView = (ListView) tab.findViewById(R.id.list_news);
        mNewsListView.setCacheColorHint(0);
        
        // Set up the View
        mReturnNewsView = tab;
        mReturnNewsView1 = tab;
        
        // Set up the Conference name
        final String conferenceText;
        if (mSportId == 1) {
            conferenceText = Conference.findByFootballId(mLastViewedConferenceId).fullName();
        } else if (mSportId == 2){
            conferenceText = Conference.findByBasketballId(mLastViewedConferenceId).fullName();
        } else {
            conferenceText = null;
        }
        if (conferenceText != null) 
            conf_name.setText(conferenceText);
        
        // Set up the buttons
        setNewsButtons(schedule_back, schedule_next, conf_name);

        // Create a thread so that we can progress dialog on the UI thread, and load any possible data on the background thread
        final Thread populateNewsThread = new Thread() {
            public void run() {
                // Check if the news needs updating, if so, then run the progress dialog and get them
                if (mHeadlineCache.shouldUpdateNews(mSportId, mLastViewedConferenceId)) {
                    showProgressDialog();
                    mHeadlineCache.updateHeadlines(mSportId, mLastViewedConferenceId);
                }
                
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            // Set up the news list
                            mNewsListAdapter = new HeadlinesAdapter(MainActivity.this, 
                                    R.layout.story_row, mHeadlineCache.getHeadlines(mSportId, mLastViewedConferenceId));
                                        
                            // No headlines get the error footer, and 16 to 25 headlines get the
                            // load-more footer. From 1 to 15, or above 25, no footer is added.
                            final int count = mNewsListAdapter.getCount();
                            if (count == 0) {
                                setErrorFooter(mNewsListView, "Headlines Are Not Available", true, false);
                            } else if (count > 15 && count < 26) {
                                setMoreNewsFooter(mNewsListView);
                            }
                            
                            mNewsListView.setAdapter(mNewsListAdapter);
                            setNewsListListener(mNewsListView);
                        } catch (Exception ex) {
                            LogUtils.warning(CLASS_TAG, "Error setting up the news Adapter", ex);
                        } finally {
                        	adapter.notifyDataSetChanged();
                            vPage.setCurrentItem(1);
                        	dismissProgressDialog();
                        }
                    }
                });
            }
        };
        populateNewsThread.start();
    }
    
    /**
     * Updates the news list if necessary.
     */
    private void updateNews() {
        // Refreshes the cache when it is stale and hands the latest headlines, with the activity
        // as context, to the adapter if one exists.
        final Thread updateNewsThread = new Thread() {
            public void run() {
                if (mHeadlineCache.shouldUpdateNews(mSportId, mLastViewedConferenceId)) {
                    mHeadlineCache.updateHeadlines(mSportId, mLastViewedConferenceId);
                }
                
                if (mNewsListAdapter != null) {
                    mNewsListAdapter.setItems(MainActivity.this, mHeadlineCache.getHeadlines(mSportId, mLastViewedConferenceId));
                }
            }
        };
        
        updateNewsThread.start();
    }
    
    /**
     * Shows the clicked CollegeHeadline, or loads more news when the footer is clicked.
     * 
     * @param lv the ListView of CollegeHeadlines to set the OnItemClickListener()
     */
    private void setNewsListListener(final ListView lv) {
        // The load-more footer sits just after the last headline, so its position equals the
        // headline total. With 20 headlines at positions 0 to 19, the footer is position 20. Any
        // other position opens that headline.
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(final AdapterView<?> a, final View v, int position, long id) {
            	                	
                // Check if they clicked on the "Load More" button
                if (position == mHeadlineCache.getHeadlineTotal(mSportId, mLastViewedConferenceId)) {
                    loadMoreNews();
                } else {                
                    final CollegeHeadline headline = mHeadlineCache.getHeadlineAtIndex(position, mSportId, mLastViewedConferenceId);
                    showHeadlineView(headline);
                }
            }
        });
    }   
    
    /**
     * Steps between conferences the same way setScoresButtons does, using the full name in the
     * label, but rebuilds the news page.
     */
    private void setNewsButtons(final ImageButton news_back, final ImageButton news_next, final TextView conf_text) {    
        final int total = Conference.totalConferences();
        final int index = Conference.findIndexByFullName(conf_text.getText().toString());
        
        // This makes both buttons active, but disables one if you are look at the first or last conference
        news_back.setEnabled(true);
        news_next.setEnabled(true);
        
        if (index <= 0) {
            news_back.setEnabled(false);
        } else if (index >= (total-1) ) {
            news_next.setEnabled(false);
        }
        
        news_back.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String nextConfId = mLastViewedConferenceId;
                if (mSportId == 1) {
                    nextConfId = Conference.findFootballIdByIndex(index-1);
                } else if (mSportId == 2) {
                    nextConfId = Conference.findBasketballIdByIndex(index-1);
                }
                populateNews(nextConfId, AnimUtils.InFromLeft);
            }
        });
        
        news_next.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                String nextConfId = mLastViewedConferenceId;
                if (mSportId == 1) {
                    nextConfId = Conference.findFootballIdByIndex(index+1);
                } else if (mSportId == 2) {
                    nextConfId = Conference.findBasketballIdByIndex(index+1);
                }
                populateNews(nextConfId, AnimUtils.InFromRight);
            }
        });
        
        conf_text.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showNewsConferenceSpinner();
            }
        });
    }
    
    /**
     * The chosen index maps to the football id for sport 1 and to the basketball id otherwise.
     */
    private void showNewsConferenceSpinner() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Conference");
        builder.setCancelable(true);
        
        final Drawable icon = getTeamIcon();
        if (icon != null) builder.setIcon(icon);
        
        builder.setAdapter(Conference.getArrayAdapter(this), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String nextConfId = mLastViewedConferenceId;
                
                if (mSportId == 1) {
                    nextConfId = Conference.findIndex(item).footballId();
                } else {
                    nextConfId = Conference.findIndex(item).basketballId();
                }
                
                populateNews(nextConfId, AnimUtils.InFromTop);
            }
        });
        
        builder.show();
    }
    

    
    /**
     * Marks the given tab button as selected and the others as unselected.  In portrait
     * mode the line under the selected tab gets the team color, the others black.
     * This also marks the headline view as no longer showing.
     * 
     * @param tab the View that was last selected
     */
    private void setTabSelected(View tab) {
        // Every populate method calls this first. updateAll and onRetainNonConfigurationInstance
        // read the selected state to know which page is active. The portrait test matters because
        // the line views are looked up only in portrait and are null otherwise.
        isHeadlineShowing = false;
        final int orientation = getResources().getConfiguration().orientation;
    	
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {        
	        if (tab == mScheduleTabButton) {
	        	mScoresLine.setBackgroundColor(Color.BLACK);
	        	mNewsLine.setBackgroundColor(Color.BLACK);
	        	mOptionLine.setBackgroundColor(Color.BLACK);
	        	mScheduleLine.setBackgroundColor(getResources().getColor(R.color.team_color));
	        	
	        	mScheduleTabButton.setSelected(true);
		        mNewsTabButton.setSelected(false);
		        mScoresTabButton.setSelected(false);
		        mOptionsTabButton.setSelected(false);
		        
	        } else if (tab == mNewsTabButton) {
	            mScoresLine.setBackgroundColor(Color.BLACK);
	            mScheduleLine.setBackgroundColor(Color.BLACK);
	            mOptionLine.setBackgroundColor(Color.BLACK);
	            mNewsLine.setBackgroundColor(getResources().getColor(R.color.team_color));
	            
	            mScheduleTabButton.setSelected(false);
	            mNewsTabButton.setSelected(true);
	            mScoresTabButton.setSelected(false);
	            mOptionsTabButton.setSelected(false);

	        } else if (tab == mScoresTabButton) {
	            mNewsLine.setBackgroundColor(Color.BLACK);
	            mScheduleLine.setBackgroundColor(Color.BLACK);
	            mOptionLine.setBackgroundColor(Color.BLACK);
	            mScoresLine.setBackgroundColor(getResources().getColor(R.color.team_color));
                
	            mScheduleTabButton.setSelected(false);
	            mNewsTabButton.setSelected(false);
	            mScoresTabButton.setSelected(true);
	            mOptionsTabButton.setSelected(false);

            } else if (tab == mOptionsTabButton) {
	            mNewsLine.setBackgroundColor(Color.BLACK);
	            mScheduleLine.setBackgroundColor(Color.BLACK);
	            mScoresLine.setBackgroundColor(Color.BLACK);
	            mOptionLine.setBackgroundColor(getResources().getColor(R.color.team_color));
	            
	            mScheduleTabButton.setSelected(false);
	            mNewsTabButton.setSelected(false);
	            mScoresTabButton.setSelected(false);
	            mOptionsTabButton.setSelected(true);
	       }
        } else {
        	if (tab == mScheduleTabButton) {
	        
	            mScheduleTabButton.setSelected(true);
		        mNewsTabButton.setSelected(false);
		        mScoresTabButton.setSelected(false);
		        mOptionsTabButton.setSelected(false);
		        
	        } else if (tab == mNewsTabButton) {
	            mScheduleTabButton.setSelected(false);
	            mNewsTabButton.setSelected(true);
	            mScoresTabButton.setSelected(false);
	            mOptionsTabButton.setSelected(false);

	        } else if (tab == mScoresTabButton) {
	            mScheduleTabButton.setSelected(false);
	            mNewsTabButton.setSelected(false);
	            mScoresTabButton.setSelected(true);
	            mOptionsTabButton.setSelected(false);

            } else if (tab == mOptionsTabButton) {
	            mScheduleTabButton.setSelected(false);
	            mNewsTabButton.setSelected(false);
	            mScoresTabButton.setSelected(false);
	            mOptionsTabButton.setSelected(true);
	       }
        }
    }
    
    /**
     * Performs any updates that that might be necessary on the Main Activity
     */
    private void updateAll() {
        // First, we create a new thread so that the updates don't occur on the UI thread
        final Thread updateAllThread = new Thread() {
            // Runs on a background thread started by updateAll on the UI thread. It posts the
            // refresh for whichever tab is selected, updates the game time ranges when they are
            // stale, and rebuilds the ticker. The current week is computed here only for the log
            // line.
            public void run() {
                
                int currentWeek = 1;
                
                if (mSportId == 1) {
                    currentWeek = CollegeDataManager.getFootballWeekNumber();
                } else if (mSportId == 2) {
                    currentWeek = CollegeDataManager.getBasketballWeekNumber();
                }
                
                LogUtils.debug(CLASS_TAG, "updateAll - week: " + currentWeek);
                
                // Then we check which tab is selected so that we can update it on the main thread
                if (mScoresTabButton.isSelected()) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            updateScores();
                        }
                    });
                } else if (mScheduleTabButton.isSelected()) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            updateLeagueSchedule(mDisplayedScheduleWeek, mLastViewedConferenceId);
                        }
                    });
                } else if (mNewsTabButton.isSelected()) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            updateNews();
                        }
                    });
                } 
                
                // Update the timeranges of games
                if (mTimeRangeCache.shouldUpdateGameTimeRanges()) {
                    // Both sports make the same update call, with the sport id and the primary
                    // team id.
                    if (mSportId == 1) {
                        mTimeRangeCache.updateGameTimeRanges(mSportId, mPrimaryTeamId);
                    } else if (mSportId == 2) {
                        mTimeRangeCache.updateGameTimeRanges(mSportId, mPrimaryTeamId);
                    }
                }
                // Called on this background thread, so the ticker text reaches the view through
                // publishTextToTicker's post.
                updateLiveGameTicker();
            }
        };
        
        updateAllThread.start();
        
        // This will kick off the updateAll method again in 1 minute
        mHandler.removeCallbacks(mUpdateAllRunnable);
        // The next run is queued only while the activity is not finishing and the tab area is
        // visible. Removing first keeps a single pending run when several paths trigger a refresh.
        if (!this.isFinishing() && mTabContent.isShown()) {
            mHandler.postDelayed(mUpdateAllRunnable, 60000L);
        }
    }
    
    /**
     * deny() calls showDialog(), and accept() takes no action.
     */
    public class LicenseChecker extends SmartLicenseChecker {
        public LicenseChecker(Activity parentActivity) {
            super(parentActivity);
        }
        
        @Override
        public void accept() {
        }

        @Override
        public void deny() {
            showDialog();
        }
    }
    
    /**
     * Updates the Scores Ticker at the top with a list of CollegeGames that are currently live,
     * or with the latest headlines if there are no live games
     */
    private void updateLiveGameTicker() {
        // Live games are fetched only inside a score range from the downloaded file, and only when
        // the cache says they are due. Otherwise the ticker falls back to headlines of the default
        // conference.
        checkScoreAvailability();   // The hour may have moved into or out of a range since the last check
        boolean inScoreCheckRange = ScoreCheckAvailable; // Check for Time ranges and check.

        if (inScoreCheckRange && mGameCache.shouldUpdateLiveGames()) {
            mGameCache.updateLiveGames(mSportId, mDefaultConferenceId, mPrimaryTeamId);
        }
                
        if (inScoreCheckRange && mGameCache.getLiveGameTotal() > 0) {
            final ArrayList<CollegeGame> tempList = mGameCache.getLiveGameList();
            final StringBuilder tickerBuilder = new StringBuilder();
            
            // Items are separated by a bullet entity padded with non-breaking spaces, which
            // Html.fromHtml renders in publishTextToTicker.
            tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
            
            // Each live game shows the bold visiting nickname and its points, then the bold home
            // nickname and its points, then the short phase text in parentheses.
            for (final CollegeGame game : tempList) {
                tickerBuilder.append("<b>");
                tickerBuilder.append(game.visitingTeamNick);
                tickerBuilder.append("</b> ");
                tickerBuilder.append(game.visitorPointTotal);
                tickerBuilder.append("   <b>");
                tickerBuilder.append(game.homeTeamNick);
                tickerBuilder.append("</b> ");
                tickerBuilder.append(game.homePointTotal);
                tickerBuilder.append("   (");
                tickerBuilder.append(CollegeDataManager.getGamePhaseTextShort(game));
                tickerBuilder.append(")&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
            }
            
            publishTextToTicker(tickerBuilder.toString());
        } else if (mHeadlineCache.getHeadlineTotal(mSportId, mDefaultConferenceId) > 0) {
            final StringBuilder tickerBuilder = new StringBuilder();
            tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
            
            final ArrayList<CollegeHeadline> temp_list = mHeadlineCache.getHeadlines(mSportId, mDefaultConferenceId);
            // count is compared before it is incremented, and only after the title has been
            // appended. The break fires when count was 21, so at most 22 titles are shown.
            int limit = 20, count = 0;
            for (CollegeHeadline h : temp_list) {
                tickerBuilder.append(h.title);
                tickerBuilder.append("&nbsp;&nbsp;&#8226;&nbsp;&nbsp;");
                
                if (count++ > limit) 
                    break;
            }
            
            publishTextToTicker(tickerBuilder.toString());
        }
    }

    /**
     * Checks the downloaded score checker file for a time range of today that contains
     * the current hour, and sets ScoreCheckAvailable accordingly.
     */
    private synchronized void checkScoreAvailability()
    {
    	// Synchronized because it runs from the onCreate download thread, the UI thread and the
    	// updateAll thread, and all of them write ScoreCheckAvailable and objScoreCheckerHandler.
    	// The flag becomes true only when an entry for today has a range containing the current
    	// hour. A missing file or a parse error leaves it false.
    	ScoreCheckAvailable = false;
    	try
 		{
 			File xmlFile = new File(Environment.getExternalStorageDirectory() +"/ClockWidget/"+ Globals.deviceScoreCheckerXML);
 			if (xmlFile.exists())
 			{
 		        
		    	 FileInputStream  is = new FileInputStream(xmlFile);
		    	 SAXParserFactory spf = SAXParserFactory.newInstance();
		         SAXParser sp = spf.newSAXParser();
		         XMLReader xr = sp.getXMLReader();
		         objScoreCheckerHandler = new ScoreCheckerHandler();
		         // The handler gets the sport id as text, for example "1", before parsing starts.
		         objScoreCheckerHandler.sportId = ""+mSportId;
		         xr.setContentHandler(objScoreCheckerHandler);
		         InputSource inSource = new InputSource(is);
		         xr.parse(inSource);
		         is.close();


		         ArrayList<ScoreCheckerDataSet> arrChecker = objScoreCheckerHandler.getParsedApplicatonData();
		         
		         Calendar ci = Calendar.getInstance();
		         int mon = ci.get(Calendar.MONTH) + 1;
		         String month = mon+"";
		         if(month.length()==1)month="0"+month;
		         String strDay = ci.get(Calendar.DAY_OF_MONTH)+"";
		         if(strDay.length()==1)strDay = "0"+strDay;
		         // Today is formatted as MM/dd/yyyy with a zero-padded month and day, so month 3
		         // becomes "03". The result has to match each entry's strDate text exactly.
		         String CiDate = month +"/"+strDay+"/"+ci.get(Calendar.YEAR);		         
		         int hours = ci.get(Calendar.HOUR_OF_DAY);
		         int min = ci.get(Calendar.MINUTE);
		         
		         for(int i = 0; i<arrChecker.size();i++)
		         {
		        	ScoreCheckerDataSet obj = arrChecker.get(i); 
		        	
		        	if(CiDate.equals(obj.strDate))
		 			{      		
		        		
		        		if(obj.strTime1.length()>0)
		        		{		 			
		        			// Each side of the hyphen must begin with a two-digit hour. For sides
		        			// starting with "13" and "17", any time from 13:00 to 17:59 matches,
		        			// because only hours are compared and the end hour is inclusive.
		        			String[] arrTime1 = obj.strTime1.split("-");
		        			int startHour = Integer.parseInt(arrTime1[0].substring(0, 2));
		        			int endHour = Integer.parseInt(arrTime1[1].substring(0, 2));
		        			 
		        			if(hours>=startHour && hours<=endHour)
		        			{
		        				ScoreCheckAvailable = true;
		        				return;
		        			}
		        		}
		        		else ScoreCheckAvailable = false;
		        			
		        		// The second range is checked the same way, and only when the first one
		        		// did not match.
		        		if(obj.strTime2.length()>0)
		        		{		 			
		        			String[] arrTime2 = obj.strTime2.split("-");
		        			int startHour2 = Integer.parseInt(arrTime2[0].substring(0, 2));
		        			int endHour2 = Integer.parseInt(arrTime2[1].substring(0, 2));
		        			 
		        			if(hours>=startHour2 && hours<=endHour2)
		        			{
		        				ScoreCheckAvailable = true;
		        				return;
		        			}
		        		}
		        		else ScoreCheckAvailable = false;
		 			}
		        	else ScoreCheckAvailable = false;
		        		
		         	}		         
                }
 		else
 			ScoreCheckAvailable = false;
 		
 		}
    	catch (Exception e) {
    		e.printStackTrace();
		}    	
	}

	/**
	 * Posts to the UI thread because the ticker text is built on updateAll's background thread.
	 * The text is parsed as HTML so the bold tags and entities render, and then startScroll is
	 * called with 0.
	 */
	private void publishTextToTicker(final String text) {
        mHandler.post(new Runnable() {            
            public void run() {
                LogUtils.debug(CLASS_TAG, "Ticker: " + text);
                mScrollText.setText(Html.fromHtml(text));
                mScrollText.setVisibility(View.VISIBLE);
                mScrollText.startScroll(0L);
            }
        });
    }
    
    /**
     * This method and dismissProgressDialog post to the same Handler, whose queue runs in order. A
     * show posted before a dismiss therefore always runs first and is then closed.
     */
    private void showProgressDialog() {
        // This is where we post a runnable so that we can do this UI action on the main thread
        // We wrap it in a try catch block because we are in the main thread, and we don't want to 
        // crash if it fails.
        
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    mProgressDialog = ProgressDialog.show(MainActivity.this, "   Loading...", "Please wait while your content is being loaded");
                    
                    final Drawable icon = getTeamIcon();
                    if (icon != null) mProgressDialog.setIcon(icon);
                } catch (Exception ex) {
                    LogUtils.warning(CLASS_TAG, "Error posting runnable to add Progress Dialog: ", ex);
                }
            }
        });
    }
    
    private void dismissProgressDialog() {
        // This is where we post a runnable so that we can do this UI action on the main thread
        // We wrap it in a try catch block because we are in the main thread, and we don't want to 
        // crash if it fails.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    LogUtils.warning(CLASS_TAG, "Error posting runnable to add Progress Dialog: ", ex);
                }
            }
        });
    }
    
    /**
     * Loads the header logo, resizes it to a square sized by StringUtils.toDip(50, this) on both
     * sides, and returns null on any failure, so callers simply skip the icon.
     */
    private Drawable getTeamIcon() {
        final int dim = StringUtils.toDip(50, this);
        Drawable icon = null;
        
        try {
            final Bitmap bm = GraphicUtils.resize(GraphicUtils.load(R.drawable.header_logo, this), dim, dim);
            icon = new BitmapDrawable(bm);
        } catch (Exception ex) {
            LogUtils.warning(CLASS_TAG, "Error loading bitmap for dialog icon", ex);
        }
        
        return icon;
    }
    
    /**
     * It loads more stories by using a thread so that the footer can show a progress bar on the
     * UI thread while the new stories are being loaded.  A Runnable is posted to the Handler
     * that removes the footer from mNewsListView, which in turn will leave only the headlines.
     */
    private void loadMoreNews() {
        // This is where we post a runnable so that we can do this UI action on the main thread
        // We wrap it in a try catch block because we are in the main thread, and we don't want to 
        // crash if it fails.
        mHandler.post(new Runnable() {
            // The footer swap is posted before the fetch thread starts, so it runs before the
            // later merge runnable. The merge adds the new headlines to the cache on the UI
            // thread, and then updateNews pushes the longer list into the adapter.
            public void run() {
                try {
                    final TextView text = (TextView) mNewsFooterView.findViewById(R.id.news_footer);
                    final ProgressBar progress = (ProgressBar) mNewsFooterView.findViewById(R.id.news_progress);
                    text.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    LogUtils.warning(CLASS_TAG, "Error changing news footer", ex);
                }
            }
        });
        
        final Thread loadMoreThread = new Thread() {
            public void run() {
                final ArrayList<CollegeHeadline> list = mHeadlineCache.getMoreHeadlines(mSportId, mLastViewedConferenceId);
                
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                            mHeadlineCache.addToHeadlineList(list, mSportId, mLastViewedConferenceId);
                            mNewsListView.removeFooterView(mNewsFooterView);
                            updateNews();
                        } catch (Exception ex) {
                            LogUtils.warning(CLASS_TAG, "Error removing news footer", ex);
                        }
                    }
                });
            }
        };
        
        loadMoreThread.start();
    }
    
    /**
     * Four or more 'z' letters make SimpleDateFormat print the full time zone name. The footer
     * reads "* All Times Displayed in " followed by the device zone's long name.
     */
    private void setTimeZoneFooter(ListView list) {
        try {
            final View view = mInflater.inflate(R.layout.timezone_footer, null);
            final TextView timezone = (TextView) view.findViewById(R.id.timezone_footer_text);
            final SimpleDateFormat format = new SimpleDateFormat("zzzzzzzz");
            final String time = "* All Times Displayed in " + format.format(new Date());
            timezone.setText(time);
            
            list.addFooterView(view);
        } catch (Exception ex) {
            LogUtils.warning(CLASS_TAG, "Error setting time zone footer", ex);
        }
    }
    
    /**
     * Sets up the "load more" footer for the news list view.
     * 
     * @param list the ListView to add the footer to
     */
    private void setMoreNewsFooter(ListView list) {
        // Keeps the footer in mNewsFooterView, so loadMoreNews can find its text and progress bar
        // and later remove it.
        try {
            mNewsFooterView = mInflater.inflate(R.layout.news_footer, null);
            list.addFooterView(mNewsFooterView);
        } catch (Exception ex) {
            LogUtils.warning(CLASS_TAG, "Error setting time zone footer", ex);
        }
    }
    
    /**
     * withSportsStatus appends the sport and conference text from getSportStatusData, and withWeek
     * adds the week name to it.
     */
    private void setErrorFooter(ListView list, String message, boolean withSportsStatus, boolean withWeek) {
        try {
            final View view = mInflater.inflate(R.layout.error_footer, null);
            final TextView tv = (TextView) view.findViewById(R.id.error_footer_text);
            if (withSportsStatus) {
                tv.setText(message + getSportStatusData(withWeek));
            } else {
                tv.setText(message);
            }
            list.addFooterView(view);
        } catch (Exception ex) {
            LogUtils.warning(CLASS_TAG, "Error setting time zone footer", ex);
        }
    }
    
    /**
     * Any sport id other than 1 is reported as basketball. With the week, a football page yields "
     * for :\nFootball - " plus the conference short name, " - " and the week name. The week always
     * comes from mDisplayedScheduleWeek.
     */
    private String getSportStatusData(boolean withWeek) {
        final StringBuilder status = new StringBuilder();
        final String sport, conference, week;
        
        if (mSportId == 1) {
            sport = "Football";
            conference = Conference.findByFootballId(mLastViewedConferenceId).shortName();
            week = CollegeDataManager.getWeekName(mDisplayedScheduleWeek, mSportId);
        }else {
            sport = "Basketball";
            conference = Conference.findByBasketballId(mLastViewedConferenceId).shortName();
            week = CollegeDataManager.getWeekName(mDisplayedScheduleWeek, mSportId);
        }
        
        status.append(" for :\n");
        status.append(sport);
        status.append(" - ");
        status.append(conference);
        if (withWeek) {
            status.append(" - ");
            status.append(week);
        }
        
        return status.toString();
    }
    
    /**
     * Posted by onResume, onSharedPreferenceChanged and updateAll itself. Each run starts one
     * refresh and queues the next.
     */
    private final class UpdateRunnable implements Runnable {
        public void run() {
            updateAll();
        }
    }
    /**
     * Serves four fixed pages whose views live in activity fields: schedule, news, scores and
     * options. Populate methods replace a field and call notifyDataSetChanged. Every item reports
     * POSITION_NONE, so the pager destroys and re-instantiates its pages and picks up the new
     * views.
     */
    private class MyPagerAdapter extends PagerAdapter {
    	
    	@Override
	    public int getCount() {   	      
	      return 4;
	    }
	
		/**
		 * Returns the field's view itself as the page key, which isViewFromObject compares by
		 * identity. A null field would throw here, which is why onStart fills all four fields with
		 * blank views first. Pages 0 to 2 are tagged with their names; the options view gets no
		 * tag.
		 */
		@Override
	    public Object instantiateItem(View collection, int position) 
	    {
	       LayoutInflater inflater = (LayoutInflater) collection.getContext()
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       
	       View view = null;
	       
			switch (position) {
			case 0:	
					view = mReturnScheduleView;
					view.setTag("schedule");
					((ViewPager) collection).addView(view, 0);
					
				break;
			case 1:					
				view = mReturnNewsView1;	
				view.setTag("news");
				((ViewPager) collection).addView(view, 0);
				break;
			case 2:						
				view = mReturnScoreView;
				view.setTag("score");
				((ViewPager) collection).addView(view, 0);
				break;
			case 3:
				view = mOptionView;
				((ViewPager) collection).addView(view, 0);
				break;
			}

	       return view;
	    }
		/**
		 * Takes the page's view out of the pager, so the same view object can be added again when
		 * the page is re-instantiated.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			( (ViewPager) container ).removeView( (View) object );
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
	    public int getItemPosition(Object item)
	    {   
	    // Forces the pager to recreate its pages on every notifyDataSetChanged()
	    return POSITION_NONE;
	    }
		/**
		 * Pages are the views themselves, so an identity check is enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		/**
		 * No state is saved, so page contents always come from the view fields, never from the
		 * pager.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
	 
	 
    }
    
    /**
     * Starts at -1 and is set to 0 in onStart. It is 1 only around the setCurrentItem(1) call in
     * showHeadlineView, and changePageSelection skips loading news while it is 1.
     */
    int viewCounter = -1;
    /**
     * onPageSelected stores the page in the static currentPage and loads that page's content
     * through changePageSelection.
     */
    private class PageListener extends  ViewPager.SimpleOnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			Log.i("test","page selected "+position);
			currentPage = position;
			changePageSelection(position);
		}
    }
    
  
    
}
