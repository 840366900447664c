/*
 * Runs a game through a GameBridge engine and its GameView, and supplies what surrounds it:
 * on-screen direction buttons, accelerometer tilt, key and touch input, banners, interstitials and
 * offer walls, score submission, and an occasional promo dialog. onCreate builds the engine,
 * layout, banner manager and controls; onStart loads a stored startup file or the bundled asset;
 * onResume and onPause resume and pause the engine, wake lock and sensors. Several public methods
 * post messages to messageHandler, so banner, dialog and button work runs on the thread that
 * created the activity. Promo checks, config loads and downloads run on plain threads and hand
 * results to the handler or to the engine. Open counts and times, game id, user id, the last promo
 * version and free key/value pairs share one SharedPreferences file named after the package.
 */
package com.dallalin.bikemanride;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class BikeRideActivity extends Activity {
	
    // Flag values passed to GameBridge.startGame
    final static int FLAG_DATA_DIR     = 1;
    /**
     * FLAG_DATA_DIR goes with a "|"-prefixed path inside the app files directory in loadLocalFile;
     * FLAG_DATA_ASSET goes with assetKey in loadAsset.
     */
    final static int FLAG_DATA_ASSET   = 2;
    
    final static int FLAG_NEED_JPEG_ASSET = 65536;
    final static int FLAG_NEW_START = 131072;
    
    private static final String MOBILE_CORE_DEVELOPER_HASH = "YOUR_MOBILECORE_DEVELOPER_HASH";
     
	protected ProgressDialog submitDialog;
	
    final static boolean OPENLOG=false;
    final static String TAG = BikeRideActivity.class.getSimpleName();
  
    /**
     * Set true only around MobileCore.init in onCreate in this class; while it is true the menu
     * key is forwarded to the engine instead of opening an ad or offer wall.
     */
    static boolean initializing = false;
    
    // 1 = cross of four buttons, anything else = split left/right controls
    private static int layoutMode = 2;

    /**
     * Concatenates to "|!!asset", with the same leading bar that loadLocalFile puts before a real
     * path.
     */
    final public String assetKey = "|" + "!!asset";
    
    /**
     * Static, so it is shared by every instance; the sensor listener and each ControlButton post
     * events through it.
     */
    static GameBridge engine = null;
    
    static boolean analyticsEnabled = true;
  
    /**
     * Replaced by a new lock on each acquireWakeLock call; releaseWakeLock releases only the most
     * recent one.
     */
    PowerManager.WakeLock wakeLock;

    private FrameLayout rootLayout;
    
    /**
     * Set once in onCreate from the display metrics; onTouchEvent clamps coordinates to them and
     * tapCenter takes their midpoint.
     */
    private int screenWidth;
    private int screenHeight;
    
    private int touchX;
    private int touchY;
    
    Sensor accelerometer;
    SensorEventListener accelListener;
    
    private SensorManager sensorManager;
   
    /**
     * Last tilt angles actually sent to the engine, in degrees; all three start at 0 and change
     * only when a reading is sent.
     */
    protected double lastTiltZ;
    
    protected double lastTiltY;
    
    protected double lastTiltX;
    
    /**
     * Created in onCreate only after the engine loads, so it stays null when onCreate finishes
     * early; every use is inside a try block.
     */
    BannerAdManager bannerManager;
 
    /**
     * Read when a msgBanner message is handled, so setAlignment affects only banners requested
     * after it.
     */
    int bannerGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

	
	private StartAppAd startAppAd = new StartAppAd(this);
    boolean adsEnabled = true;
    
    // path name of startup file to load, if not asset
    String startupPath = null;

	final int appId = -705746696;

	// keys for shared prefs
    final String lastOpenKey = "lastopentime";
    final String firstOpenKey = "firstopentime";
    final String openCountKey = "opentimes";
 
    /**
     * Holds the VersionCode of the last promo that reached the dialog step, whether or not a
     * dialog was shown.
     */
    final String dialogCodeKey = "dialogcode";
    
    static final String LOCAL_SAVE_GAMEID="localgameid";
    /**
     * Written by setStartupPath and read once in onCreate; a null value makes loadStartupPath fall
     * back to the bundled asset.
     */
    static final String MY_PREFERRED_STARTUP_PATH = "my_prefered_startup";
    
    static final String SAVE_MY_USER_ID = "save_my_user_id";
    static final boolean NEED_JPEGLIB = false;
    
    boolean paused = false;
        
    /**
     * Each code is a distinct Message.what value; codes with no case in handleMessage fall through
     * to default and are dropped.
     */
    final int msgIdle = 65536 + 1;
    final int msgResumeBanners = 65536 + 2;
    final int msgPauseBanners = 65536 + 3;
    final int msgTick = 65536 + 4;
    final int msgPromo = 65536 + 5;
    final int msgRefresh = 65536 + 6;
    final int msgPause = 65536 + 7;
    final int msgBanner = 65536 + 8;
    final int msgInterstitial = 65536 + 9;
    final int msgAdsReady = 65536 + 10;

    final int msgDelayed = 65536 + 11;
    final int msgScore = 65536 + 12;
    final int msgLoad = 65536 + 13;
    final int msgSound = 65536 + 14;
    final int msgControls = 65536 + 15;
    final int msgPromoDialog = 65536 + 16;
    
    final int flagBit1 = 1;
    final int flagBit2 = 2;
    final int flagBit4 = 4;
    final int flagBit8 = 8;
    final int flagBit16 = 16;
   
    boolean initialized = true;
    /**
     * Guards startSensors and stopSensors so the listener is registered at most once and
     * unregistered only when registered.
     */
    boolean sensorActive = false;
    
    /**
     * Bound for clamping each accelerometer axis and the divisor that maps it into the asin range
     * [-1, 1].
     */
    double gravity = 9.81;
    
    boolean bannersSuspended = false;

	/**
	 * Count stored before this launch's increment; it is 0 on the very first launch, when
	 * recordOpen stores 1.
	 */
	int openCount = 0;

    boolean offerShown = false;
    int adAttempts=0;
    long lastEventTime = 0;
    boolean inBackground = false;
    
    boolean adLoaded=true;

    /**
     * Records the outcome of the latest interstitial load in adLoaded; onReceiveAd also logs at
     * error level.
     */
    AdEventListener adListener = new AdEventListener() {
		@Override
		public void onFailedToReceiveAd(Ad ad) {
			adLoaded=false;
		}
		
		@Override
		public void onReceiveAd(Ad ad) {
			Log.e("test","s Loaded!");
			adLoaded=true;
		}
	};
    

    boolean adsReady = false;

	/**
	 * Observer registered with the Scoreloop singleton in onCreate; it closes the progress dialog
	 * opened by the msgScore case.
	 */
	class ScoreDialog implements OnScoreSubmitObserver
	{
	@Override
	public void onScoreSubmit(int status, Exception error)	{
	  // The leaderboard opens only while the dialog is still showing, so cancelling the dialog
	  // before the submit returns skips the leaderboard.
	  if (submitDialog!=null && submitDialog.isShowing()) {
		  submitDialog.cancel();
		  submitDialog = null;
	    try {
			startActivity(new Intent(BikeRideActivity.this, LeaderboardsScreenActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	  }
	}
	}
    
    // handler for incoming messages
    private final Handler messageHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
        	
        	// Handler() binds to the looper of the thread that constructs the activity, so every
        	// case runs there; most cases catch their own exceptions so one bad message does not
        	// reach the looper.
        	switch (msg.what) {
        	case msgResumeBanners:
            	try {
					bannerManager.resume();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case msgPauseBanners:
            	try {
					bannerManager.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case msgSound:
        		try {
					// obj is the Boolean autoboxed by setSoundEnabled; passing it to
					// setInMobiEnabled switches that banner path on or off.
					bannerManager.setInMobiEnabled(((Boolean) msg.obj).booleanValue());
				} catch (Exception e) {
				 	e.printStackTrace();
				}
        	break;
        	case msgControls:
        		// hide / show buttons
        		try {
        			// obj comes from setControlsVisible; showing or hiding changes how
        			// dispatchTouchEvent routes touches, because any hidden button sends every
        			// touch to the engine.
        			boolean show = (((Boolean)msg.obj).booleanValue());
        			if (show)
        				showButtons();
        			else 
        				hideButtons();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case msgScore:
        		try {
                	double score = 0;
					try {
						// A text that does not parse leaves score at 0, and 0 is still submitted.
						score = Double.parseDouble((String)msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ScoreloopManagerSingleton.get().onGamePlayEnded(score, null);
	 				// The dialog stays up until ScoreDialog.onScoreSubmit cancels it or the user
	 				// dismisses it, since it is set cancelable.
	 				submitDialog = ProgressDialog.show(BikeRideActivity.this, "Sumbit High Score",
	 				        "Connecting.., please wait a moment!");
		  			submitDialog.setCancelable(true);
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
        	break;
        	case msgBanner:
        		try {
					// arg1 is 1 when requestBanner got the format "admob" and 0 otherwise;
					// bannerGravity is the value current when this message is handled.
					bannerManager.initAds(msg.arg1, (String)msg.obj, bannerGravity);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	break;
        	case msgInterstitial: 
        		try {
        			bannerManager.refreshAd(msg.arg1, (String)msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		break;
        	case msgAdsReady:
        		try {
	        		// Only flips adsReady to true once; repeated msgAdsReady messages leave it
	        		// unchanged.
	        		if(!adsReady) {
		    			adsReady = true;
		    		}
        		}
        		catch (Exception ex) {
        			
        		}
        	break;
        	case msgPromo:
                onPromoMessage((String) msg.obj);
            	break;
            case msgPromoDialog:
				  {
					  // Built on the promo thread in checkPromo; any field may be null if the
					  // server JSON lacked it.
					  final PromoMessage pmsg = (PromoMessage)(msg.obj);
					// show only when the target is not installed, the market is present and there is a link
					if (isPackageInstalled(pmsg.getTargetPackage()) || !isPackageInstalled("com.android.vending") || (pmsg.getUrl()==null)) {
					    // Nothing to show
					} else {
								// Reached only when the target package is absent, the
								// com.android.vending package is present, and the URL is non-null.
								AlertDialog.Builder builder = new AlertDialog.Builder(BikeRideActivity.this);
								
								builder.setMessage(pmsg.getMessage()).setTitle(pmsg.getTitle())
								
								.setPositiveButton(pmsg.getPositiveLabel(), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pmsg.getUrl()));
									           // NEW_TASK opens the link in its own task, and
									           // INCLUDE_STOPPED_PACKAGES lets the intent reach
									           // apps that have never been started.
									           browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
									        		   				  Intent.FLAG_ACTIVITY_CLEAR_TOP |
									                                  Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
											startActivity(browserIntent);
										}
									})
								.setNegativeButton(pmsg.getNegativeLabel(), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
	    									// User cancelled the dialog
										}
									});

							builder.create().show();
							}
						  // Runs for skipped promos too, so a promo whose target is already
						  // installed is not offered again at the same or a lower version.
						  setDialogCode(pmsg.getVersionCode());

				  }
            	break;
        	default:
        }
        }
    };
    
    /**
     * Builds the BigDecimal from the exact binary value and rounds half-down, so 12.25 at
     * precision 1 gives "12.2" and 30.0 gives "30.0".
     */
    static String formatDouble(double value, int prec) {
    	return new BigDecimal(value).setScale(prec, BigDecimal.ROUND_HALF_DOWN).toString();
    }
    
    /**
     * No try block here, so a failed initSensors (null sensorManager) throws to the caller;
     * onResume wraps its call, enableSensorInput does not.
     */
    public void startSensors() {
    	if (!sensorActive) {
			sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			sensorActive = true;
		}
    }
    
    /**
     * Exceptions are swallowed, so calling this before initSensors or after a failed init is
     * harmless.
     */
    public void stopSensors() {
    	try {
			if (sensorActive) {
				sensorManager.unregisterListener(accelListener);
				sensorActive = false;
			}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Only builds the listener; registration waits for startSensors, which onResume calls only
     * when sensorsWanted is set.
     */
    void initSensors() {
		try {
			sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	
	    	accelListener = new SensorEventListener() {
				
				@Override
				public void onSensorChanged(SensorEvent event) {
					double x = event.values[0];
					double y = event.values[1];
					double z = event.values[2];
					// Clamping keeps x/gravity within [-1, 1]; readings above 9.81 during shakes
					// would otherwise make asin return NaN.
					if (x>gravity) x = gravity;
					if (x < -gravity) x = -gravity;
					if (y>gravity) y = gravity;
					if (y <-gravity) y = -gravity;
					if (z>gravity) z = gravity;
					if (z<-gravity) z = -gravity;
					
					// tilt angle of each axis in degrees
					double angleX = Math.asin(x/gravity) / Math.PI * 180;
					// For example y = 4.905 gives asin(0.5) = 30 degrees, and any reading at or
					// beyond gravity gives ±90.
					double angleY = Math.asin(y/gravity) / Math.PI * 180;
					double angleZ = Math.asin(z/gravity) / Math.PI * 180;
					
					  boolean send = false;
					  // send only when some axis moved at least a degree
					  if ((Math.abs(angleX-lastTiltX)<1d)&&(Math.abs(angleY-lastTiltY)<1d)&&(Math.abs(angleZ-lastTiltZ)<1d) ) {
						  send=false;
					  } else {
						  send = true;
					  }
					  if (send) {
						  // Sends "x:y:z" with one decimal each, e.g. "30.0:-5.2:60.0"; the last
						  // values move only on a send, so slow drift adds up until some axis
						  // differs by a full degree.
						  String tilt = formatDouble(angleX,1) + ":" + formatDouble(angleY,1) + ":" + formatDouble(angleZ,1);
						  lastTiltX = angleX;
						  lastTiltY = angleY;
						  lastTiltZ = angleZ;
						  engine.sendGSensorData(tilt);  
					  }
				}
				
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
		}
		catch (Exception ex) {
			
		}
    }
    
    /**
     * Posts rather than calling bannerManager directly so the banner work runs on the handler
     * thread; the flag is updated immediately on the calling thread.
     */
    public void resumeEngine() {
    	messageHandler.sendEmptyMessage(msgResumeBanners);
    	bannersSuspended = false;
    }
    public void suspendEngine() {
    	messageHandler.sendEmptyMessage(msgPauseBanners);
    	bannersSuspended = true;
    }
    
    /**
     * Keeps the screen on both through the window flag and a bright-screen wake lock;
     * ON_AFTER_RELEASE keeps the screen lit briefly after release.
     */
    void acquireWakeLock() {
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    	wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "t");
			wakeLock.acquire();
     	}
  
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * A null wakeLock (acquire failed) throws inside the try and is only logged.
     */
    void releaseWakeLock() {
    	try {
			wakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    static boolean isTestMode() {
    	return false;
    }
    /**
     * Reads the stored count into openCount before writing count + 1, so openCount stays the
     * pre-launch value for maybeFetchPromo and getOpenCount.
     */
    void recordOpen() {
    	SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    	try {
    		openCount = store.getInt(openCountKey, 0);
        	Editor editor = store.edit();
        	// increase count
        	editor.putInt(openCountKey, openCount + 1);
        	// set open times
    	    Time now = new Time();
            now.setToNow();
    		String tnow = formatTime(now);
        	// The first-open time is written only if absent, while the last-open time is
        	// overwritten each launch; both use the formatTime text.
        	if (store.getString(firstOpenKey, null)==null)
        		editor.putString(firstOpenKey, tnow);
            editor.putString(lastOpenKey,tnow);
            editor.commit();
    	}
    	catch (Exception e) {
    		
    	}
    }
    
    /**
     * onCreate passes (screenHeight, screenWidth), so width = screenHeight and height =
     * screenWidth here, and createBitmap(height, width) yields a screenWidth by screenHeight
     * RGB_565 bitmap.
     */
    GameBridge createEngine(int width, int height) {
    	Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
        GameView view = new GameView(BikeRideActivity.this, height, width, bitmap, 4);
        GameBridge engine = new GameBridge(BikeRideActivity.this, view);
	   
        // The files directory path goes to loadNativeLibrary; a false result makes this return
        // null, which onCreate treats as fatal.
        if (engine.loadNativeLibrary(this.getFilesDir().getPath())) {
        	return engine;
        }
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the engine is created first, and if it is null the activity finishes
        // before layout, banners, prefs counts or sensors are set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // detect width and height
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // AdSettings is initialized before anything that reads it, such as getAdPercent in
        // showAdOrOfferWall.
        AdSettings.init(this);
        
        engine = createEngine(screenHeight, screenWidth);
        
        if (engine==null) {
       	    // native library could not be loaded
        	finish();
        	return;
        }
        
        try {
        	SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        	// Read once here; setStartupPath changes the stored value only for later launches.
        	startupPath = store.getString(MY_PREFERRED_STARTUP_PATH, null);
        }
        catch (Exception e) {
        }
        
        rootLayout = (FrameLayout)findViewById(R.id.rootLayout);
        
        // Added first, so banners and control buttons added later are drawn above the game view in
        // the FrameLayout.
        rootLayout.addView (engine.getView());

        // Adding banner
  		bannerManager = new BannerAdManager(BikeRideActivity.this, 
  				rootLayout,
  				messageHandler);
		  setupView(rootLayout);
      
  	    // Must run before onResume, which tests openCount in maybeFetchPromo.
  	    recordOpen();
  	    
  	    ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(new ScoreDialog());
  	    
			adsEnabled = true;
			// The flag brackets MobileCore.init; the preloaded interstitial lets the first
			// showAdOrOfferWall call have an ad ready.
			initializing = true;
  		    MobileCore.init(this, MOBILE_CORE_DEVELOPER_HASH, MobileCore.LOG_TYPE.PRODUCTION);
  		    initializing = false;
  		    // cache a first interstitial for the first showAd()
  		    startAppAd.loadAd(adListener);
  	    
  	    initSensors();

  		// Analytics runs only on SDK level 7 and up; getSdkVersion returns 0 for an unparseable
  		// level, which also disables it.
  		if (getSdkVersion() >= 7) {
  			analyticsEnabled = true;
  		} else {
  			analyticsEnabled = false;
  		}
      
  		if (analyticsEnabled) {
  			GoogleAnalytics.getInstance(this);
  		}
  		
  		// layoutMode is 2 in this class, so the split layout from showControls is used unless the
  		// field is changed.
  		if (layoutMode==1) {
  			layoutControls();
  		} else {
  			showControls();
  		}
    }
   
    
    /**
     * Picks between an interstitial and the offer wall at random, then falls back to the offer
     * wall when no interstitial is shown.
     */
    private void showAdOrOfferWall() {
    	
    	boolean showAd = false;
    	boolean showOfferWall = false;
    	
    	// the configured percentage decides between offer wall and interstitial
    	int rate = AdSettings.getAdPercent(BikeRideActivity.this);
    	Log.e("test","" + rate);
    	// draw lies in [0, 100); with rate 30 about 70% of calls try an interstitial, and a rate
    	// of 100 or more always picks the offer wall.
    	double draw = Math.random()*100d;
    	if(draw>rate) {
    		showAd = true;
    		showOfferWall = false;
    	} else {
    		showAd = false;
    		showOfferWall = true;
    	}
 
    	adAttempts++;
    	if (showAd) {
	        try {
	    		// On success the next ad is loaded at once so one stays cached; an exception here
	    		// is only logged and does not trigger the offer wall.
	    		boolean result = startAppAd.showAd();
	    		if (result) {
	    			// refill the cache for the next ad
	    			startAppAd.loadAd();
	    		} else {
	    			// no ad available, fall back to the offer wall
	    			showOfferWall = true;
	    		}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    	if (showOfferWall) {
	        try {
	    		MobileCore.showOfferWall(this, new CallbackResponse() {
					@Override
					public void onConfirmation(com.ironsource.mobilcore.CallbackResponse.TYPE type) {
					}
	    		});
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
    }
    
    /**
     * Stops the engine before finishing so it does not keep running while the activity is torn
     * down.
     */
    void exitGame() {
    	if (engine!=null)
    		engine.stop();
    	finish();
    }
    
    /**
     * Unlike the offer wall in showAdOrOfferWall, this callback ends the game once the offer wall
     * reports back.
     */
    void showOfferWall() {
	try {
		// leave the game once the offer wall is done
		MobileCore.showOfferWall(this, new CallbackResponse() {
			@Override
			public void onConfirmation(com.ironsource.mobilcore.CallbackResponse.TYPE type) {
				exitGame();
			}

		});

	} catch (Exception e) {
		e.printStackTrace();
	}
	
    }
    
    
    /**
     * Rounds to nearest by adding 0.5 before truncation: 3 dp at density 1.5 is 4.5 + 0.5, giving
     * 5 px, and 64 dp at density 2 gives 128 px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density) + 0.5f);
    }   
    
    /**
     * Parses the string field VERSION.SDK; a non-numeric value is logged and 0 is returned.
     */
    int getSdkVersion() {
    	int sdkVersion = 0;
    	try {
			sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    	return sdkVersion;
    }
    
    @SuppressLint("All")
	void setupView(View view) {
    }
    
    
    /**
     * Starts the bundled game data; the result tells whether the engine accepted it.
     */
    boolean loadAsset(){
		return engine.startGame(assetKey, FLAG_DATA_ASSET);
	}
    
    /**
     * value is one package name or several joined by "+"; with needall every listed package must
     * be installed, otherwise any one is enough. A null value gives false.
     */
    boolean checkPackages(String value, boolean needall) {
       	boolean hasPkg = true;
    	if (value!=null) {
    	if (!value.contains("+")) {
        	   if (!isPackageInstalled(value))
        		   hasPkg = false;
        	}
        	else {
        		String packages[] = value.split("\\+");
        		hasPkg = false;
        		for (String packageName: packages) {
        			if (packageName!=null) {
                	   // In the all-of case the loop stops at the first missing package; in the
                	   // any-of case it stops at the first installed one, so "a+b" with only b
                	   // installed gives true for any-of and false for all-of.
                	   if (needall) {
                		   hasPkg = isPackageInstalled(packageName);
                		   if (!hasPkg)
	                			   break;
                	   } else {
                		   if (isPackageInstalled(packageName)) {
                			   hasPkg = true;
                			   break;
                		   }
                	   }
        			}
        		}
        		}
        	} else {
        		hasPkg = false;
        	}
    	
    	return hasPkg;
    	
	}

    /**
     * Only persists the path; it is read in onCreate, so it takes effect on the next launch.
     */
    public void setStartupPath(String path) {
        try {
        	SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        	Editor editor = store.edit();
        	editor.putString(MY_PREFERRED_STARTUP_PATH, path);
        	editor.commit();
       
        } catch (Exception ex){
        }
    }

    
    /**
     * Returns false for a null name or a name that cannot be opened from the app's private files,
     * without touching the engine.
     */
    boolean loadLocalFile(String fileName){
	   	boolean retvalue = false;
	   	if (fileName!=null) {
	   		FileInputStream fis=null;
	   		try{
	   			// The stream is opened only to prove the file exists and is readable, then closed
	   			// at once.
	   			fis = openFileInput(fileName);
	   			if (fis==null)
	   				return false;
	   			fis.close();
	   		} catch (Exception e) {
	   			return false;
	   		}
	   		// Same "|" prefix as assetKey, followed by the absolute path in the files directory.
	   		String path = "|" + getFilesDir() + "/" + fileName;
	   		retvalue = engine.startGame(path, FLAG_DATA_DIR);
	   	}
		return retvalue;
	}
    
    /**
     * A null or unreadable startupPath makes loadLocalFile return false, so the bundled asset is
     * used.
     */
    void loadStartupPath() {
    	if (!loadLocalFile(startupPath))
			loadAsset();
    }
    
    /**
     * Lifecycle callback for when our activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A handle of 0 means no game is running, so the startup data is loaded only the first
        // time or after a failed start; if it is still 0 the activity finishes.
        if (engine.getHandle()==0)
        	loadStartupPath();
        if (engine.getHandle()==0)
        	finish();
        if (analyticsEnabled)
        	EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Pauses the engine here as well, since the state can be saved before onPause on some
      // platform versions.
      if (engine!=null)
    	  engine.pause();
    }
    
    /**
     * Runs when the pre-launch count is odd, i.e. on the 2nd, 4th, 6th launch; being called from
     * onResume, it repeats on every resume in such a session.
     */
    void maybeFetchPromo() {
    	// do this every second time
    	if ((openCount+1) % 2==0)
    		startPromoCheck();
    }

    /**
     * Lifecycle callback for when our activity was brought to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        maybeFetchPromo();
        // inBackground is false unless set elsewhere, so this block normally runs on every resume.
        if (!inBackground) {
        	paused = false;
        	keyPending = false;
        	// keyPending is cleared first so a key-up left over from before the pause is passed to
        	// the framework instead of the engine.
        	engine.resume();
    	   	MobclickAgent.onResume(this);
    	   	try {
    	   		startAppAd.onResume();
            } catch (Exception e) {
        	e.printStackTrace();
            }
        
        	try {
	        	acquireWakeLock();
	        	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        	// Sensors restart only if the game asked for them; onPause stops them without
	        	// clearing sensorsWanted, so they come back on resume.
	        	if (sensorsWanted) startSensors();
            } catch (Exception e) {
            }
    }
    }

    /**
     * Lifecycle callback for when our activity is partly hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The engine is paused even if the ad or wake-lock steps below throw, since those are each
        // inside a try block.
        paused = true;
        engine.pause();
     	MobclickAgent.onPause(this);
        try {
        	if(adsEnabled) startAppAd.onPause();
      } catch (Exception e) {
      	e.printStackTrace();
      } 
      try {
      	// Releases the wake lock taken in onResume and gives volume keys back to the ringer
      	// stream.
      	releaseWakeLock();
      	setVolumeControlStream(AudioManager.STREAM_RING);
      	stopSensors();
      } catch (Exception e) {
      }
    }
    
    
    /**
     * Lifecycle callback for when our activity is no longer visible on the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (analyticsEnabled)
        	EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
	public void onRestart() {
        super.onRestart();
    }

    /**
     * Lifecycle callback for when our activity is being shut down. Pauses the engine
     * and destroys the banner manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // engine can be null when onCreate finished early; bannerManager is then null too, and the
        // resulting exception is swallowed.
        if (engine != null)
        	engine.pause();
        try {
        	bannerManager.destroy();
        } catch (Exception e) {
        }
    }
    
    
	/**
	 * Any failure, including NameNotFoundException for an absent package, counts as not installed.
	 */
	private boolean isPackageInstalled(String packagename) {
    PackageManager pm = getPackageManager();
    try {
        pm.getPackageInfo(packagename, 0);
        return true;
    } catch (Exception e) {
        return false;
    }
    }

	/**
	 * Returns the int as decimal text, e.g. the sign and digits of appId.
	 */
	public String getAppId(){
		return "" + appId;
	}
	
    /**
     * Sends event code 2, the code onTouchEvent uses for a move, at the screen midpoint.
     */
    public void tapCenter() {
    	engine.postPlayerEvent(screenWidth / 2, screenHeight / 2, 2);
    }

    /**
     * Returns the first button in creation order whose bounds contain the point, or null.
     */
    ControlButton findButtonAt(int x, int y) {
    	for (int i = 0; i < controlButtons.size(); i++) {
    		if (controlButtons.get(i).containsPoint(x, y))
    			return controlButtons.get(i);
    	}
    	return null;
    }
    
    /**
     * Used by releaseOpposite; direction codes are the values passed to the ControlButton
     * constructors.
     */
    ControlButton findButtonByDirection(int d) {
    	for (int i = 0; i < controlButtons.size(); i++) {
    		if (controlButtons.get(i).direction == d)
    			return controlButtons.get(i);
    	}
    	return null;
    }
    	

    /**
     * Any one hidden button counts, and hideButtons and showButtons change all of them together.
     */
    boolean hasHiddenButton() {
    	for (int i = 0; i < controlButtons.size(); i++) {
    		if (controlButtons.get(i).isHidden())
    			return true;
    	}
    	return false;
    }
    
    /**
     * Relies on ControlButton.isPressed, which reports the button's own flag rather than the
     * view's touch state.
     */
    ArrayList<ControlButton> getPressedButtons() {
    	ArrayList<ControlButton> pressed = new ArrayList<ControlButton>();
    	for (int i = 0; i < controlButtons.size(); i++) {
    		if (controlButtons.get(i).isPressed())
    			pressed.add(controlButtons.get(i));
    	}
    	return pressed;
    }
    
    
    /**
     * Each call goes through setButtonPressed(false), so every pressed button posts its key-up to
     * the engine.
     */
    void releaseButtons() {
    	for (int i = 0; i < controlButtons.size(); i++) {
     		controlButtons.get(i).setButtonPressed(false);
    	}
    }
   
    
    /**
     * Every ControlButton adds itself in its constructor, and nothing removes entries, so the list
     * holds each button ever built.
     */
    ArrayList<ControlButton> controlButtons = new ArrayList<ControlButton>();
	
    // position code 1 = lower left, 2 = lower right
    void showHorizontalControls(boolean left) {
    	// Code 37 goes with the left image and 39 with the right; the second button sits 70 dp
    	// from the same edge, leaving 3 dp between the two 64 dp buttons.
    	if (left) {
    	 	ControlButton b = new ControlButton(BikeRideActivity.this, 37, 1, R.drawable.left);
          	rootLayout.addView(b);
         	b = new ControlButton(BikeRideActivity.this, 39, 1, R.drawable.right);
         	b.params.leftMargin = dpToPx(70);
          	rootLayout.addView(b);	
    	} else {
    	 	ControlButton b = new ControlButton(BikeRideActivity.this, 39, 2, R.drawable.right);
          	rootLayout.addView(b);
         	b = new ControlButton(BikeRideActivity.this, 37, 2, R.drawable.left);
         	b.params.rightMargin = dpToPx(70);
          	rootLayout.addView(b);	
    	}  	
    }

    /**
     * Code 40 goes with the down image and 38 with the up; the up button sits 70 dp above the down
     * one in the same corner.
     */
    void showVerticalControls(boolean up) {
    	if (up) {
    	 	ControlButton b = new ControlButton(BikeRideActivity.this, 40, 1, R.drawable.down);
          	rootLayout.addView(b);
         	b = new ControlButton(BikeRideActivity.this, 38, 1, R.drawable.up);
            b.params.bottomMargin = dpToPx(70);
          	rootLayout.addView(b);	
    	} else {
    	 	ControlButton b = new ControlButton(BikeRideActivity.this, 40, 2, R.drawable.down);
          	rootLayout.addView(b);
         	b = new ControlButton(BikeRideActivity.this, 38, 2, R.drawable.up);
            b.params.bottomMargin = dpToPx(70);
          	rootLayout.addView(b);	
    	}  	
    }
    
    /**
     * Null entries are skipped; INVISIBLE keeps each button's layout space.
     */
    void hideButtons() {
    	for (int i = 0; i < controlButtons.size(); i++) {
    		if (controlButtons.get(i)!=null)
    			controlButtons.get(i).hide();
    	}
    }

    void showButtons() {
    	for (int i = 0; i < controlButtons.size(); i++) {
    		if (controlButtons.get(i)!=null)
    			controlButtons.get(i).show();
    	}
    }

    
 
    /**
     * Builds a cross at the lower left: the left button spans 3–67 dp, the middle column starts at
     * 70 dp, and right and up start at 137 dp (70 + 64 + 3).
     */
    void layoutControls() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(ControlButton.IMAGE_SQUARE), dpToPx(ControlButton.IMAGE_SQUARE));
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.leftMargin = dpToPx(70);
        params.bottomMargin = dpToPx(ControlButton.IMAGE_MARGIN);
	    ControlButton b = new ControlButton(BikeRideActivity.this, 40, params, R.drawable.down);
	    rootLayout.addView(b);
     	   
        params = new FrameLayout.LayoutParams(dpToPx(ControlButton.IMAGE_SQUARE), dpToPx(ControlButton.IMAGE_SQUARE));
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.leftMargin = dpToPx(70);
        params.bottomMargin = dpToPx(137);
     	 	ControlButton upButton = new ControlButton(BikeRideActivity.this, 38, params, R.drawable.up);
       	    rootLayout.addView(upButton);

       	 	params = new FrameLayout.LayoutParams(dpToPx(ControlButton.IMAGE_SQUARE), dpToPx(ControlButton.IMAGE_SQUARE));
       	 	params.gravity = Gravity.BOTTOM | Gravity.LEFT;
       	 	params.leftMargin = dpToPx(137);
            params.bottomMargin = dpToPx(70);
     	 	b = new ControlButton(BikeRideActivity.this, 39, params, R.drawable.right);
          	rootLayout.addView(b);	

          	params = new FrameLayout.LayoutParams(dpToPx(ControlButton.IMAGE_SQUARE), dpToPx(ControlButton.IMAGE_SQUARE));
           	params.gravity = Gravity.BOTTOM | Gravity.LEFT;
           	params.leftMargin = dpToPx(ControlButton.IMAGE_MARGIN);
            params.bottomMargin = dpToPx(70);
          	b = new ControlButton(BikeRideActivity.this, 37, params, R.drawable.left);
            upButton.params.rightMargin = dpToPx(70);
        	rootLayout.addView(b);
        	
        	// Buttons start hidden; the game shows them through setControlsVisible.
        	hideButtons();
    }

    
    /**
     * Puts the left/right pair at the lower left and the up/down stack at the lower right, then
     * hides all four until the game asks for them.
     */
    void showControls() {
	    
    	if (rootLayout==null) return;

    	showHorizontalControls(true);
     	showVerticalControls(false);
      	hideButtons();
    }

    
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) { 
    	boolean isHandled = true;
    	
    int pointerCount = me.getPointerCount();
	int action = (me.getAction() & MotionEvent.ACTION_MASK);
	int pointerIndex = (me.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
	                   MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	int x=(int) me.getX(pointerIndex); 
	int y=(int) me.getY(pointerIndex); 

  	    // While buttons are hidden, any stale pressed state is cleared with key-ups and the event
  	    // goes to normal dispatch, which reaches onTouchEvent and the engine.
  	    if (hasHiddenButton()) {
  	    	// buttons are not shown, release them and pass the event on
  	    	releaseButtons();
  	    	isHandled = super.dispatchTouchEvent(me);
  	    } else if (pointerCount==1) {
  	    	// The masked action is compared with both up codes, so lifting either the only pointer
  	    	// or a secondary one counts as a release.
  	    	boolean release = (action==MotionEvent.ACTION_UP) 
  					|| (action== MotionEvent.ACTION_POINTER_UP)
  	    			|| (action==MotionEvent.ACTION_POINTER_2_UP);
  	  		// A touch on a button is consumed and never reaches onTouchEvent; a touch elsewhere
  	  		// releases all buttons on lift and is passed on.
  	  		ControlButton b = findButtonAt(x, y);
  	    	if (b!=null) {
  		  		  ArrayList<ControlButton> pressed = getPressedButtons();
  		  		  boolean found = false;
  		  		  for (int i = 0; i < pressed.size(); i++) {
  		    		if (pressed.get(i) == b) {
  		    			found = true;
  		    			break;
  		    		}
  		    	}
  	  		  
  		    	// A button not yet pressed is pressed on down or move, and on a lift it is left
  		    	// unpressed, since setButtonPressed(false) does nothing for an unpressed button.
  		    	if (!found) {
  		    		b.setButtonPressed(!release);
		  	  		return true;
  		    	}
  		    	if (release && found) {
  		    		b.setButtonPressed(false);
  		    	}
  		    	return true;
  	    	}
  	    	if (release)
  	    		releaseButtons();
  	    	isHandled = super.dispatchTouchEvent(me);
  	    } else if (pointerCount==2) {
  			// With two pointers, the action's own pointer decides; pointerIndex is 0 for a plain
  			// move, so moves track the first pointer.
  			boolean release = (action==MotionEvent.ACTION_UP) 
  					|| (action== MotionEvent.ACTION_POINTER_UP)
  	      			|| (action==MotionEvent.ACTION_POINTER_2_UP);
  	    	ControlButton b = findButtonAt(x, y);
  		  	ArrayList<ControlButton> pressed = getPressedButtons();
  	    	if (b==null) {
  	    		// release every pressed button except the one under the other pointer
  		  		  int otherIndex = 0;
  		  		  // Only indexes 0 and 1 exist in this branch, so the other pointer is whichever
  		  		  // one the action is not about.
  		  		  if (pointerIndex==0)
  		  			  otherIndex = 1;
  		  		ControlButton otherButton = findButtonAt(
  		  		(int) me.getX(otherIndex), 
  		        (int) me.getY(otherIndex));

  				for (int i = 0; i < pressed.size(); i++) {
  					ControlButton button = pressed.get(i);
  					if (button!=otherButton) {
  	  		  	  			button.setButtonPressed(false);
  					}
  				} 
  		  		// Calls onTouchEvent directly instead of super, so the engine gets the touch while
  		  		// isHandled stays true.
  		  		onTouchEvent(me);
  	    	} else {
  	    		// Lifting a finger from a button releases only that button if it was pressed;
  	    		// either way the event is consumed.
  	    		if (release) {
  	  		  		for (int i = 0; i < pressed.size(); i++) {
  	  	    			if (pressed.get(i)==b) {
  	  		  				pressed.get(i).setButtonPressed(false);
  	  		  				return true;
  	  	    			}
  	  	    		}
  	  		  		return true;
  	    		}
  	    		// A finger landing on or moving onto a button presses it; pressing one button
  	    		// releases its opposite through releaseOpposite.
  	    		b.setButtonPressed(true);
  	    	}
  	    }
  	    return isHandled;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
      	// Touches are dropped until a game is running (handle not 0), but are still reported as
      	// handled.
      	if (engine!=null) {
      		if(engine.getHandle()!=0){
   	    
	      		if(me.getAction() == MotionEvent.ACTION_DOWN) {
	      			touchX=(int)me.getX();
	      	    	touchY=(int)me.getY();
	      	    	// Only the upper bound is clamped, so x = screenWidth becomes screenWidth - 1;
	      	    	// event codes are 0 down, 1 up and 2 move.
	      	    	if (touchX>=screenWidth)touchX=screenWidth-1;
	      	    	if (touchY>=screenHeight)touchY=screenHeight-1;
	      			engine.postPlayerEvent(touchX, touchY, 0);
	      		} else if(me.getAction() == MotionEvent.ACTION_UP) {
	      			touchX=(int)me.getX();
	      	    	touchY=(int)me.getY();
	      	    	if (touchX>=screenWidth)touchX=screenWidth-1;
	      	    	if (touchY>=screenHeight)touchY=screenHeight-1;
	      			engine.postPlayerEvent(touchX, touchY, 1);
	      		} else if(me.getAction() == MotionEvent.ACTION_MOVE) {
	      			touchX=(int)me.getX();
	      	    	touchY=(int)me.getY();
	      	    	if (touchX>=screenWidth)touchX=screenWidth-1;
	      	    	if (touchY>=screenHeight)touchY=screenHeight-1;
	      			engine.postPlayerEvent(touchX, touchY, 2);
	      		}
      		}
      	}
	        return true;
    }

    
    boolean keyPending = false;
    int backPressCount = 0;
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

    	// Set for every key so onKeyUp forwards only keys whose down this activity saw.
    	keyPending = true;
        // Back and menu are taken only on their first down event; auto-repeats fall through to the
        // framework.
        if (key==KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
        		engine.postKeyEvent(2, 1);
		        // Returning false without calling super leaves the default back handling out of
		        // this down event.
		        return false;
        } 
        else if (key==KeyEvent.KEYCODE_MENU && (event.getRepeatCount() == 0)) {
        	// The menu down reaches the engine only while initializing is true; otherwise the
        	// action happens on key-up.
        	if (initializing)
        		engine.postKeyEvent(1, 1);
        	
        	return false;
        }         
        return super.onKeyDown(key, event);
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
    	// A key-up without a matching down here, or after onResume cleared the flag, goes to the
    	// framework.
    	if (keyPending) {
    		keyPending = false;
            if (key==KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
	            engine.postKeyEvent(2, 0);
	            // Posts key code 2 with state 0 as the pair to the down event; backPressCount
	            // counts completed back presses.
	            backPressCount++;
            } else if (key==KeyEvent.KEYCODE_MENU && (event.getRepeatCount() == 0)) {
            	// Outside initialization the menu key opens an interstitial or offer wall through
            	// showAdOrOfferWall.
            	if (initializing) {
            			engine.postKeyEvent(1, 0);
            	} else {
		        	  showAdOrOfferWall();
            	}
            }
            return false;
    	}
    	return super.onKeyUp(key, event);
    }


    @Override
    public boolean onKeyLongPress(int key, KeyEvent event) {
    	return false;
    }

    /**
     * Walks each step for null and returns the locale's three-letter country, e.g. "USA" for a US
     * locale; a null context or locale gives null.
     */
    public String getCountryIso3(Context context){
    	if (context!=null)
	    	if (context.getResources()!=null)
	            if (context.getResources().getConfiguration()!=null)
	                if (context.getResources().getConfiguration().locale!=null)
	                	return context.getResources().getConfiguration().locale.getISO3Country();
    	
	    	return null;
    }
    
    /**
     * The message text is not used; every promo message leads to the same ad or offer-wall choice.
     */
    private void onPromoMessage(String message) {
    	  showAdOrOfferWall();
    }
    
   	
    /**
     * Integer.valueOf unboxes to the int; an unparseable level yields 0.
     */
    static int parseSdkInt() {
    	int sdkInt=0;
    	try {
    		sdkInt = Integer.valueOf(android.os.Build.VERSION.SDK);
    	}
    	catch (NumberFormatException e){
    	}
    	return sdkInt;
    }
    
    /**
     * Returns "" when the package is missing, while getVersionCode returns null in that case.
     */
    static String getVersionName(Context context, String packageName) {
    	PackageManager manager = context.getPackageManager();
    	String sVersion = "";
    	try {
    		PackageInfo info = manager.getPackageInfo(
    				packageName, 0);
    		sVersion = info.versionName;
    	}
    	catch (Exception e) {
    	}
    	return sVersion;
    }

    /**
     * Converts the int versionCode to text, e.g. "12"; null means the package was not found.
     */
    static String getVersionCode(Context context, String packageName) {
    	PackageManager manager = context.getPackageManager();
    	String sVersion = null;
    	try {
    		PackageInfo info = manager.getPackageInfo(
    				packageName, 0);
    		sVersion = "" + info.versionCode;
    	}
    	catch (Exception e) {
    	}
    	return sVersion;
    }
    
    /**
     * 0 when no promo has been recorded, so any promo with a positive VersionCode counts as new.
     */
    int getDialogCode(){
    	SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    	int code = 0;
    	try {
            code = store.getInt(dialogCodeKey, 0);
    	}
    	catch (Exception e) {
    		
    	}
    	return code;
    	
    }
    
    void setDialogCode(int code){
      SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
      Editor editor = store.edit();
	  editor.putInt(dialogCodeKey, code);
	  editor.commit();
    }

    /**
     * Built from pieces and combined in startPromoCheck with getPathPrefix into the promo request
     * URL.
     */
    String getSiteName() {
    	String prefix = "";
    	prefix +=  "promo";
    	prefix +=  "host";
        return prefix;
        }

    String getPathPrefix() {
    	String prefix = "";
    	prefix +=  "game";
    	prefix +=  "-";
    	prefix +=  "notice";
        prefix +=  ".";
        return prefix;
        }

    /**
     * Returns the SIM operator code from TelephonyManager, or null when the service is missing or
     * the call throws.
     */
    static String readSimOperator(Context context) {
        String retval = null;
        try {
	    	TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		retval = tMgr!=null?tMgr.getSimOperator():null;
        } catch (Exception ex) {
        }
    	return retval;
    }
   
    private void startPromoCheck() {
    	Thread promoThread = new Thread(null, new Runnable() {
        	public void run() {
        			// Runs on its own thread because HttpURLConnection must not block the main
        			// thread; query values are appended without URL encoding.
        			String root = "http://www." + getSiteName() + ".example/" + getPathPrefix() + "php";
        			String params = "?lan=" + getCountryIso3( BikeRideActivity.this) + 
        					"&gameid=" + getGameId(BikeRideActivity.this) + "&sim=" + readSimOperator( BikeRideActivity.this);
        				checkPromo(root + params);
        	}
    	}, "DoJob");
    	promoThread.start();
    	
    }
    
    /**
     * Runs on the promo thread; the dialog itself is built later on the handler thread from the
     * PromoMessage it posts.
     */
    private void checkPromo(String url){
    	if (url!=null) {
	    	try{
    			URL address = new URL(url);
            
    			HttpURLConnection con = (HttpURLConnection) address.openConnection();

    			con.setDoInput(true);
    			// Only the connect phase is limited to 10 seconds; the read has no timeout set.
    			con.setConnectTimeout(10 * 1000);
    			con.setRequestMethod("GET");
    			con.setRequestProperty("accept", "*/*");
    			BufferedReader reader = new BufferedReader(
    									new InputStreamReader(con.getInputStream(),"utf-8"));
    			try{
    				// readLine drops line terminators, so lines are joined directly; a body of "{"
    				// and "}" on two lines becomes "{}".
    				String aLine = reader.readLine();
    				StringBuilder sb = new StringBuilder();
    				while(aLine != null){
    					sb.append(aLine);
    					aLine = reader.readLine();
    				}
    				String result = sb.toString();
    				JSONObject root = new JSONObject(result);
   					
    				int version = 0;
    				int current = 0;
    				boolean versionRead = false;
    				try {
	    				// A missing VersionCode leaves versionRead false, so the promo proceeds
	    				// with version 0 and setDialogCode later stores 0.
	    				version = root.getInt("VersionCode");
	    				current = getDialogCode();
	    				versionRead = true;
    				} catch (Exception ex){
	    				ex.printStackTrace();
    				}
    				
    				// show when newer than the last shown promo, or when the version is unknown
    				if (!versionRead || current<version) {
    					String title=null;
    					String message=null;
    					String destUrl=null;
    					String packageName=null;
    					String positiveLabel=null;
    					String negativeLabel=null;
    					// Fields are read in order and the first missing one stops the rest,
    					// leaving later fields null; a missing DestUrl makes the handler skip the
    					// dialog.
    					try {
    						title = root.getString("NotiTitle");
    						message = root.getString("NotiDesc");
    						destUrl = root.getString("DestUrl");
    						packageName = root.getString("DestPackageName");
    						positiveLabel = root.getString("OK");
    						negativeLabel = root.getString("Cancel");
    					} catch (Exception e2) {
	  		   				 e2.printStackTrace();
	 				}
    					
    					PromoMessage pmsg=new PromoMessage(title, message, packageName, destUrl, version, positiveLabel, negativeLabel);
						// Delivered after one second on the handler thread, where the install
						// checks and setDialogCode run.
						Message m = messageHandler.obtainMessage(msgPromoDialog, pmsg);
						// send only second delayed
						messageHandler.sendMessageDelayed(m, 1 * 1000);

    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally{
    				// Disconnects on success and failure; an exception before this inner try goes
    				// to the outer catch without a disconnect.
    				con.disconnect();
    			}
    		
    		} catch(Exception e){
    			e.printStackTrace();
    	}
    	}
    }
    
    /**
     * Fetches the config text and hands the whole body to the engine in one call; on any failure
     * nothing is sent.
     */
    private void loadConfig(GameBridge engine, String url){
    	if ((url!=null)&&(engine!=null)) {
	    	try{
            URL address = new URL(url);

  			HttpURLConnection con = (HttpURLConnection) address.openConnection();

  			con.setDoInput(true);
  			con.setConnectTimeout(10 * 1000);
  			con.setRequestMethod("GET");
  			con.setRequestProperty("accept", "*/*");

  			BufferedReader reader = new BufferedReader(
  									new InputStreamReader(con.getInputStream(),"utf-8"));
  			try{
  				String aLine = reader.readLine();
  				StringBuilder sb = new StringBuilder();
  				while(aLine != null){
  					sb.append(aLine);
  					aLine = reader.readLine();
  				}
  				
  				Log.e(TAG, "config");
  				// The StringBuilder itself is passed, joined without line breaks as in checkPromo.
  				engine.sendUrlBuffer(sb, true);
		 		} catch (Exception e) {
					e.printStackTrace();
		 		} finally{
  				con.disconnect();
  			}
  		
  			} catch(Exception e){
	    			e.printStackTrace();
	    		}
    	}
    }

    /**
     * Deletes only paths that resolve inside the files directory, so a name such as "../other" is
     * left alone.
     */
    private void deleteLocalFile(String fileName) {
    	File file = new File(getFilesDir() + "/" + fileName);
    	if(isInsideFilesDir(file) && file.exists())
    		file.delete();
    } 

    private boolean isInsideFilesDir(File file) {
    	try {
    		// Canonical paths resolve ".." and links before comparing; the trailing separator
    		// keeps the files directory itself and siblings like "files2" from matching.
    		String base = getFilesDir().getCanonicalPath() + File.separator;
    		return file.getCanonicalPath().startsWith(base);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    private void downloadAsync(final GameBridge engine, final String url, final String fileName){
    	// The old copy is deleted on the caller's thread before the download starts, so it is gone
    	// even if the download fails.
    	deleteLocalFile(fileName);
    	Thread downloadThread = new Thread(null, new Runnable() {
    		public void run() {
	    		try{
	    			downloadFile(engine, url, fileName);
	    		} catch(Exception e){
	    			e.printStackTrace();
	    		}
    		}
    	}, "DoJob");
    	downloadThread.start();
    	
    }


    /**
     * Writes into the app's private files and reports the result to the engine: the full path on
     * success, null on failure.
     */
    private void downloadFile(GameBridge engine,String url, String fileName){
	    	try{
	    			boolean success = true;
	            URL address = new URL(url);
	                
	      			HttpURLConnection con = (HttpURLConnection) address.openConnection();
	
	      			con.setDoInput(true);
	      			con.setConnectTimeout(10 * 1000);
	      			con.setRequestMethod("GET");
	      			con.setRequestProperty("accept", "*/*");
	
	                OutputStream fos = null;
	                InputStream input = null;
	                try {
	                	// Opening the output first means a failed connection still leaves an empty
	                	// file, which the catch below deletes.
	                	fos = openFileOutput(fileName, Context.MODE_PRIVATE);
	                	input = con.getInputStream();
	
	         			// Copies in 1 KB chunks until read returns -1; a 2500-byte body takes
	         			// writes of 1024, 1024 and 452 bytes.
	         			byte[] buffer = new byte[1024];
	         			int count;
	         			while ((count = input.read(buffer)) != -1)
	         				fos.write(buffer, 0, count);
	         			
	         			fos.flush();
	         			fos.close();
	         			input.close();
	                } catch (Exception e) {
	             	// close the streams, then remove the partial file
	             	try { if (fos != null) fos.close(); } catch (Exception ce) { }
	             	try { if (input != null) input.close(); } catch (Exception ce) { }
	             	deleteLocalFile(fileName);
	             	success = false;
	                }
	                
	                con.disconnect();
	                
	             	// If the URL or connection setup throws first, the outer catch runs and the
	             	// engine gets no sendUrlFile call at all.
	             	if (success) {
		                engine.sendUrlFile(getFilesDir() + "/" + fileName);
	             	} else {
	             		engine.sendUrlFile(null);
	             	}
	      		} catch(Exception e){
	    			e.printStackTrace();
	    		}
    }

    /**
     * The stored value comes from saveGameId and is sent with promo checks.
     */
    public static String getGameId(Context context) {
        SharedPreferences store = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // "0" when no game id has been stored yet
        return store.getString(LOCAL_SAVE_GAMEID, "0" );
    }
    
    void saveGameId(String url) {
    	String id = null;
    	if (url!=null) {
    		// Splits on both "?" and "&", so "a?gameid=42&v=1" gives parts "a", "gameid=42", "v=1"
    		// and id "42"; only the first gameid part is looked at.
    		String[] parts = url.split("[?&]");
    		if (parts!=null) {
        		for (int i=0;i<parts.length;i++) {
        			if (parts[i].startsWith("gameid=")) {
        				String[] dets = parts[i].split("=");
        				// "gameid=" with no value splits to one element, so id stays null and
        				// nothing is stored.
        				if (dets.length > 1)
        					id = dets[1];
        				break;
        			}
        		}
        	}
    		if (id!=null){
	            SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	            Editor editor = store.edit();
	        	editor.putString(LOCAL_SAVE_GAMEID, id);
	            editor.commit();
    		}
        }
    }
    
    private void startConfigLoad(final GameBridge engine, final String url){
	    	Thread configThread = new Thread(null, new Runnable() {
	    		public void run() {
		    		try{
		    			loadConfig(engine, url);
		    		} catch(Exception e){
		    			e.printStackTrace();
		    		}
	    		}
	    	}, "DoJob");
	    	configThread.start();
	    	// Runs on the caller's thread right after the thread starts, so the id is stored
	    	// before the config load finishes.
	    	saveGameId(url);
    }
    
    /**
     * Month is 0-based in Time, hence the +1; fields are not zero-padded, so hour 9 and minute 7
     * give "9:7".
     */
    String formatTime(Time now){
    	if (now==null) return null;
    	return    now.year + ":" + (now.month+1) + ":"+  now.monthDay + ":" 
        		+ now.hour + ":" + now.minute + ":" +  now.second;
    }

    /**
     * Searches every launcher activity on the device; "" means the package has none.
     */
    String getLauncherActivity(String packageName){
    	Intent apps = new Intent(Intent.ACTION_MAIN, null);
    	apps.addCategory(Intent.CATEGORY_LAUNCHER);
    	for ( ResolveInfo info:
    		getPackageManager().queryIntentActivities(apps, 0)	
    	) {
    		if (info.activityInfo.packageName.equals(packageName))
    			return info.activityInfo.name;
    	}
        return "";
    }
    
	/**
	 * Unlike getSdkVersion, a non-numeric level throws NumberFormatException to the caller.
	 */
	public int getSdkLevel() {
		return Integer.parseInt( android.os.Build.VERSION.SDK );
	}

	public boolean isFroyo() {
		return getSdkLevel() == 8;
	}

	public boolean isGingerbreadOrLater() {

		return getSdkLevel() >= 9;
	}

	/**
	 * SDK 9 and up uses the details-settings action with a "package:" URI; SDK 8 puts the name in
	 * the "pkg" extra; older levels use the long settings extra name.
	 */
	public void openAppSettings(String packageName) {
        Intent applicationInfoIntent;
		if ( isGingerbreadOrLater() ) {
            applicationInfoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else {
            applicationInfoIntent = new Intent(Intent.ACTION_VIEW);
            applicationInfoIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        }        

        final String APPLICATION_PACKAGE_SCHEME       = "package";
        final String APPLICATION_PACKAGE_EXTRA_SCHEME = isFroyo() ? "pkg" : "com.android.settings.ApplicationPkgName";

        if ( isFroyo() ) {
            applicationInfoIntent.putExtra( APPLICATION_PACKAGE_EXTRA_SCHEME, packageName );
        } else if ( isGingerbreadOrLater() ) {
            applicationInfoIntent.setData(Uri.parse(APPLICATION_PACKAGE_SCHEME + ":" + packageName));
        } else {
            applicationInfoIntent.putExtra(APPLICATION_PACKAGE_EXTRA_SCHEME, packageName);
        }
		startActivity(applicationInfoIntent);
	}

	/**
	 * A null value or one shorter than 3 characters counts as installed; otherwise this is the
	 * any-of check from checkPackages.
	 */
	public boolean checkAnyInstalled(String value) {
    	boolean ret = true;
    	if (value!=null)
    		// if null or shorter than 3 chars, assume true
    		if (value.length()>=3)
    			ret = checkPackages(value, false );
    	
    	return ret;
	}

	/**
	 * Opens the store details page for the package given in appUrl; startActivity throws if
	 * nothing handles the URI.
	 */
	public void openMarketPage(String appUrl, String key) {
        Uri uri = Uri.parse("market://details?id=" + appUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public void openUrl(String url) {
	    Uri uri = Uri.parse(url);
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public String getCountryCode() {
    	if (this.getResources()!=null)
            if (this.getResources().getConfiguration()!=null)
                if (this.getResources().getConfiguration().locale!=null) {
                	return this.getResources().getConfiguration().locale.getISO3Country();
                }
        
        return null;
	}

	public String getDeviceId2() {
        return readDeviceId(this);
	}

	public String getSimSerial() {
        return readSimSerial(this);
	}

	public String getSubscriberId2() {
        return readSubscriberId(this);
	
	}

	/**
	 * Deletes whatever path it is given; File.delete does not remove a non-empty directory.
	 */
	public void deletePath(String path) {
		File file = new File(path);
		if (file.exists())
			file.delete();
	}

	public boolean pathExists(String path) {
		return new File(path).exists();
	}

	public String getAndroidId() {
        return readAndroidId(this);
	
	}

	public String getMacAddress2() {
        return readMacAddress(this);
	
	}

	public String getSimOperator() {
        return readSimOperator(this);
	
	}

	/**
	 * An unknown package gives "" as the class name, startActivity then throws, and false is
	 * returned.
	 */
	public boolean launchApp(String packageName) {
		Intent i = new Intent();
        i.setClassName(packageName, getLauncherActivity(  packageName ));
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        boolean ready = false;
        try {
    		startActivity(i);
    		ready = true;
        } catch (Exception e) {
        }
		return ready;
	}

	public boolean uninstallApp(String appId) {
	    try {
	        Uri uri = Uri.parse("package:" + appId);
	        startActivity(new Intent(Intent.ACTION_DELETE, uri));
	    } catch (Exception e) {
	    }
	
		// Returns false whether or not the uninstall screen was started.
		return false;
	}

	public void openAppInfo(String appId) {
		openAppSettings(appId);
	}

	public void requestResume() {
		resumeEngine();
	}

	public void requestSuspend() {
		suspendEngine();
	}

	/**
	 * Remembers the game's choice across pauses; onResume restarts sensors only when it is true.
	 */
	boolean sensorsWanted = false;
	
	public void enableSensorInput() {
		sensorsWanted = true;
		startSensors();
	}

	public void disableSensorInput() {
		sensorsWanted = false;
		stopSensors();
	}

	public void noOp() {
	}

	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public void showExitOfferWall() {
		showOfferWall();
	}

	/**
	 * Extracts the text between "&s=" and "&tz=", e.g. "id=5&s=1200&tz=3" gives "1200", then posts
	 * it so the submit and dialog run on the handler thread.
	 */
	public void reportScore(String highscore, String event) {
		String score = highscore.substring(highscore.indexOf("&s=")+3,highscore.indexOf("&tz="));
		Message m = messageHandler.obtainMessage(msgScore, score);
		messageHandler.sendMessage(m);
	}

	/**
	 * Whole hours of the raw offset, ignoring daylight time; +5:30 gives 19800000 / 3600000 = 5.
	 */
	public String getTimezoneOffset() {
		return "" + (TimeZone.getDefault().getRawOffset()/3600000);
	}

	public String getUserId() {
		return getOrCreateUserId(this);
	}

	public String getPlaceholder() {
		return null;
	}

	/**
	 * The pre-launch count, one less than the value now stored.
	 */
	public String getOpenCount() {
		return ""+openCount;
	}

	/**
	 * Same format as the stored open times, so the values can be compared field by field.
	 */
	public String getCurrentTime() {
		  Time now = new Time();
          now.setToNow();
  		return formatTime(now);
	}

	public String getLastOpenTime() {
	    SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	    return store.getString(lastOpenKey, null);
	}

	public String getFirstOpenTime() {
	    SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	    return store.getString(firstOpenKey, null);
	}

   	public void skipAd() {
   	}

   	
    public String getFallbackId(){
    	return null;
    }
    
    public String getFallbackName(){
    	return null;
    }

	public void playClickSound() {
	    AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
	    audioManager.playSoundEffect( AudioManager.FX_KEY_CLICK );
   	}
	

	/**
	 * The sourceDir of this app's own package; null only if the lookup of its own name fails.
	 */
	public String getApkPath(){
			PackageInfo info;
			try {
				info = getPackageManager().getPackageInfo(getPackageName(), 
				        PackageManager.GET_UNINSTALLED_PACKAGES);
		    } catch (PackageManager.NameNotFoundException e) {
		    	e.printStackTrace();
		    	return null;
		    }
		return  info.applicationInfo.sourceDir;
	}

	/**
	 * Gives "android_" plus the parsed SDK level, e.g. "android_10", or "android_0" when it cannot
	 * be parsed.
	 */
	public String getPlatformTag() {
        return "android_" + parseSdkInt(); 
	}

	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE", or null when there is
	 * none or it is unavailable.
	 */
	public String getNetworkType() {
	    ConnectivityManager connectivityManager = 
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();		    
	    return (activeNetInfo!=null&&activeNetInfo.isAvailable())?activeNetInfo.getTypeName():null;
	}

	
	public String getIsoCountry() {
		return getCountryIso3(this);
	}

	/**
	 * Writes into the same preferences file as the open counters, game id and user id; failures
	 * are swallowed.
	 */
	public void saveValue(String key, String value) {
	       try {
	            SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	        	Editor editor = store.edit();
	        	editor.putString(key, value);
	        	editor.commit();
	       
	        } catch (Exception ex){
    		 	
	        }
	}
	
	/**
	 * null for a null key, a missing key, or a read failure.
	 */
	public String getStoredValue(String key){
	        	String value = null;
	        	if (key!=null) 
			       try {
			            SharedPreferences store = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			        	value = store.getString(key, null);
			       
			        } catch (Exception ex){
		    		 	
			        }
	        	return value;
	}

	/**
	 * Sets the alignment used for the banner.
	 * @param horizontal: left/center/right
	 * @param vertical: top/bottom
	 */
	public void setAlignment(String horizontal, String vertical) {
		// Matching is by substring, so "upper-left" counts as left; anything without "left" or
		// "right" is centered, and anything without "top" goes to the bottom.
		if ((horizontal!=null)&&(vertical!=null)) {
			int alignment = 0;
			if (horizontal.contains("left")) {
				alignment = Gravity.LEFT;
			} else if (horizontal.contains("right")) {
				alignment = Gravity.RIGHT;
			} else
				alignment = Gravity.CENTER;

			if (vertical.contains("top")) {
				alignment |= Gravity.TOP;
			} else
				alignment |= Gravity.BOTTOM;

			// Takes effect only for banners requested afterwards, when the msgBanner case reads
			// it.
			bannerGravity = alignment;

		}
	}

	/**
	 * arg1 is 1 only for "admob" in any case, e.g. "AdMob"; the key travels in obj.
	 */
	public void requestBanner(String format, String key){
		boolean useAdMob = format.equalsIgnoreCase("admob");
		Message m = messageHandler.obtainMessage(msgBanner,useAdMob?1:0, 0,key);
		messageHandler.sendMessage(m);
	}

	public void requestInterstitial(String format, String key){
		// A null format is treated as not admob instead of throwing.
		boolean useAdMob = format!=null && format.equalsIgnoreCase("admob");
		Message m = messageHandler.obtainMessage(msgInterstitial,useAdMob?1:0, 0,key);
		messageHandler.sendMessage(m);
	}

	public void markAdsReady(){
		messageHandler.sendEmptyMessage(msgAdsReady);
	}

	/**
	 * The seconds value rides in arg1 while the send delay is a fixed 1500 ms; a non-numeric text
	 * is logged and nothing is sent.
	 */
	public void scheduleDelayed(String seconds) {
		try{
			int intSeconds = Integer.parseInt(seconds);
			Message m = messageHandler.obtainMessage(msgDelayed,intSeconds, 0);
			messageHandler.sendMessageDelayed(m,1500);
		} catch(NumberFormatException e){
			e.printStackTrace();
		}
	}

	public void setSoundEnabled(boolean on) {
		Message m = messageHandler.obtainMessage(msgSound,on);
		messageHandler.sendMessage(m);
	}

	public void setControlsVisible(boolean on) {
		Message m = messageHandler.obtainMessage(msgControls,on);
		messageHandler.sendMessage(m);
	}
	
	/**
	 * Starts the config download on its own thread and stores any gameid found in the URL.
	 */
	public void loadConfigFor(GameBridge engine, String url) {
		startConfigLoad(engine,url);
	}
	
	public void postPromoMessage(String message) {
		Message m = messageHandler.obtainMessage(msgPromo, message);
		messageHandler.sendMessage(m);
	}
	
	public String getAppVersionName(String packageName) {
		String versionName="";
		if (packageName!=null)
			versionName = getVersionName(this,packageName);
		return versionName;
	}

	public String getAppVersionCode(String packageName) {
		String versionCode=null;
		if (packageName!=null)
			versionCode = getVersionCode(this,packageName);
		return versionCode;
	}
	
	/**
	 * Delegates to downloadAsync, which first deletes the old copy and then reports the outcome to
	 * the given engine.
	 */
	public void downloadFileAsync(GameBridge engine, String url, String fileName) {
		downloadAsync(engine, url, fileName);
	}

	static String readSubscriberId(Context context) {
        String value = null;
        try {
	    	TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		value = tMgr.getSubscriberId();
        } catch (Exception ex){
        }
        return value;
    }
    
    static String readDeviceId(Context context) {
        String value = null;
        try {
	    	TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		value = tMgr.getDeviceId();
        } catch (Exception ex){
        }
        return value;
    }
    
    static String readAndroidId(Context context) {
        String value = null;
        try {
            value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex){
        }
        return value;
    }
    
    /**
     * true for null, "" and strings made only of '0', e.g. "000"; false at the first other
     * character.
     */
    static boolean isZeroString(String a){
		boolean allZeros = true;
		if (a==null) return allZeros;
		int l = a.length();
		for (int i=0;i<l;i++) {
			if (a.charAt(i)!='0'){
				allZeros = false;
				break;
			}
		}
		return allZeros;
	}
	
	/**
	 * Rejects null, empty, all-zero and the literal "null"; the last case matters because callers
	 * build values with "" + value, which turns null into "null".
	 */
	static boolean isValidId(String a){
		return a!=null&&a.length()!=0&&!isZeroString(a)&&!"null".equals(a);
	}
	
    static void saveUserId(Context context, String userId) {
    	try {
            SharedPreferences store = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        	Editor editor = store.edit();
        	editor.putString(SAVE_MY_USER_ID, userId);
        	editor.commit();
    	} catch (Exception e) {
    	}
    }

    static String loadUserId(Context context) {
        SharedPreferences store = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return store.getString(SAVE_MY_USER_ID, null);
    }
    	
    static String getOrCreateUserId(Context context) {
       try {
    	   String userId = loadUserId(context);
    	   if(userId == null){
    		   // Candidates are tried in order (device id, MAC address, subscriber id), then the
    		   // model plus a random 0–999 number; the first valid one is kept.
    		   String value = "" + readDeviceId(context);
    		   if(!isValidId(value)){
    			   value =  "" + readMacAddress(context);
    			   if(!isValidId(value)){
    				   value =  "" + readSubscriberId(context);    				   
    				   if(!isValidId(value)){
        				   value =  Build.MODEL + ((int) (1000d * Math.random()));    				   

    				   }
    			   }
    		   }
    		   // Concatenation turns a null Android id into "null", so hashCode always has a
    		   // string to work on.
    		   String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    		   // Each 32-bit hash is widened to long, shifted up and ORed with itself; for a
    		   // non-negative hash h the half reads h in both 32-bit halves.
    		   UUID uuid = new UUID(
    				        ((long) androidId.hashCode() << 32) | androidId.hashCode(), 
    				        ((long) value.hashCode() << 32) | value.hashCode());
    		   userId = uuid.toString();
    		   // Saved once, so later calls return the stored id even if the device identifiers
    		   // change; any exception yields null and nothing is stored.
    		   saveUserId(context,userId);
    	   } 
    	  return userId;
       } catch (Exception e){
    	   return null;
       }
       
    }

    static String readSimSerial(Context context) {
        String value = null;
        try {
	    	TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		value = tMgr.getSimSerialNumber();
        } catch (Exception ex){
        }
        return value;
    }
    
    static String readMacAddress(Context context) {
        String value = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            value = wifiInfo.getMacAddress();
        } catch (Exception ex){
        }
        return value;
    }

    /**
     * A square image button that keeps its own pressed flag, grows 2 dp while pressed, and sends
     * key down and up to the engine with its direction code.
     */
    class ControlButton extends FrameLayout {
    	
    	/**
    	 * Button size and corner margin in dp, converted with dpToPx when laid out.
    	 */
    	final static int IMAGE_SQUARE = 64;
    	final static int IMAGE_MARGIN = 3;
    	
    	int baseWidth, baseHeight;
        public  LayoutParams params;
    	int direction;
    	ImageView image;
    	boolean pressed;

    	public ControlButton(Context context, int directionCode, FrameLayout.LayoutParams params, int imageResId) {
    		super(context);
    		direction = directionCode;  
    		baseWidth = IMAGE_SQUARE;
    		baseHeight = IMAGE_SQUARE;
    		image = new ImageView(context);
    		image.setImageResource(imageResId);
    		
    		{
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
           	// Add image to the button
            image.setLayoutParams(imageParams);
     
             // Stores the caller's params object itself, so setButtonPressed later changes its
             // width and height in place.
             this.params = params;
             setLayoutParams(this.params);
            addView(image);
    		}
		    // Registration in the outer list is what makes the button reachable for hit tests,
		    // hiding and release.
		    controlButtons.add(this);
    	}
    	
    	
    	// positionCode: 0 upper left, 1 lower left, 2 lower right, 3 upper right
    	public  ControlButton( Context context, int directionCode, int positionCode, int imageResId){
    		super(context);
    		
    		direction = directionCode;  
    		baseWidth = IMAGE_SQUARE;
    		baseHeight = IMAGE_SQUARE;
    		
    		{
            // Create the image to our button
            image = new ImageView(context);
            image.setImageResource(imageResId);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            image.setLayoutParams(imageParams);
     
            params = new FrameLayout.LayoutParams(dpToPx(baseWidth), dpToPx(baseHeight));
 
            // Codes outside 0–3 leave default gravity and no margins, placing the button at the
            // top left.
            if (positionCode==0) {
            	// upper left
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.leftMargin = dpToPx(IMAGE_MARGIN);
                params.topMargin=  dpToPx(IMAGE_MARGIN);
            } else
            if (positionCode==1) {
                // lower left
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.leftMargin = dpToPx(IMAGE_MARGIN);
                params.bottomMargin=  dpToPx(IMAGE_MARGIN);
            } else
            if (positionCode==2) {
            	// lower right
            	  params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                  params.rightMargin = dpToPx(IMAGE_MARGIN);
                  params.bottomMargin=  dpToPx(IMAGE_MARGIN);
            } else if (positionCode==3) {
            	// upper right
            	  params.gravity = Gravity.TOP | Gravity.RIGHT;
                  params.rightMargin = dpToPx(IMAGE_MARGIN);
                  params.topMargin=  dpToPx(IMAGE_MARGIN);
            }
            
            setLayoutParams(params);
      		addView(image);
    	}
		    controlButtons.add(this);
    	}
    	/**
    	 * Both INVISIBLE and GONE count as hidden; hide uses INVISIBLE, which keeps the layout
    	 * space.
    	 */
    	public boolean isHidden(){
    		return getVisibility()!=View.VISIBLE;
    	}

    	public void show(){
    		setVisibility(View.VISIBLE);
    		requestLayout();
    	}

    	
    	public void hide(){
    		setVisibility(View.INVISIBLE);
    		requestLayout();
    	}

    	/**
    	 * Overrides View.isPressed to report the flag set by setButtonPressed, not the view's own
    	 * touch state.
    	 */
    	@Override
    	public boolean isPressed() {
    		return pressed;
    	}
    	
    	/**
    	 * Uses the layout position in the parent and inclusive edges, so a 10 px button at left 0
    	 * accepts x from 0 to 10.
    	 */
    	public boolean containsPoint(int x, int y) {
    		int left = getLeft();
    		int top = getTop();
    		int w = getWidth();
    		int h = getHeight();
    		return left<=x && left+w>=x && top<=y && top+h>=y;
    	}
    	
    	/**
    	 * Pairs 37 with 39 and 38 with 40, so pressing a direction releases its opposite; other
    	 * codes have no opposite.
    	 */
    	void releaseOpposite() {
    		int opposite = 0;
    		if (direction == 37)
    			opposite = 39;
    		else if (direction == 39)
    			opposite = 37;
    		else if (direction == 40)
    			opposite = 38;
    		else if (direction == 38)
    			opposite = 40;
    		if (opposite != 0) {
    			ControlButton b = findButtonByDirection(opposite);
    			if (b != null) {
    				b.setButtonPressed(false);
    			}
    		}
    				
    	}
    	
        /**
         * Acts only on a change of state, so repeated presses or releases post no duplicate key
         * events to the engine.
         */
        public void setButtonPressed(boolean p) {
        	if (p) {
        		if (!pressed) {
		        	params.width = dpToPx(baseWidth + 2);
		   		 	params.height = dpToPx(baseHeight + 2);
		   		 	setLayoutParams(params);        		
		   		 	// The opposite button's key-up is posted before this button's key-down.
		   		 	releaseOpposite();
		        	
		        	// send key down
				    engine.postKeyEvent(direction, 1);
				    pressed = true;
        		}
        	} else {
        		if (pressed) {
	        	params.width = dpToPx(baseWidth);
	   		 	params.height = dpToPx(baseHeight);
	   		 	setLayoutParams(params);
	        	// send key up
				engine.postKeyEvent(direction, 0);
		   		pressed = false;        
		        }
        	}
        }
    }
    
}
