/*
 * Shows video from a remote recorder on Android, either as a 2x2 grid of surfaces or as one
 * full-screen surface, and sends PTZ and playback commands to it. Constructing the Activity starts
 * the TCP thread. onCreate binds the views, acquires a wake lock and starts a one-second timer
 * that polls native code for connection status, time, model and frame rate. onResume requests the
 * quad stream and posts a message so the surfaces are built afterwards by setLayoutHandler.
 * Touches pass through onTouch, which records the touched split or held PTZ key, then through a
 * GestureDetector whose double tap switches between grid and full screen. onPause tears everything
 * down and finishes the Activity.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.galtelix.impaq.one.R;
import com.galtelix.impaq.one.net.Bitmask;
import com.galtelix.impaq.one.net.TcpCommunication;
import com.galtelix.impaq.one.util.Recorder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * LiveView
 * 
 * Live / playback viewer Activity:
 * split and full screen surfaces, PTZ control, playback control,
 * a/v stream start/stop
 */
public class LiveView extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Index of the split that receives PTZ commands, screenshots and the FPS readout. It is
	 * static, so every instance shares it, and it is reloaded from the native side in onCreate and
	 * onPause.
	 */
	public static int selected_split = 0;	
	/**
	 * Quad surfaces get setId(i) for i from 0 to 3, so onTouch compares a view's id with these
	 * constants to learn which split was touched. Only four surfaces are ever built here, so ids
	 * above SCREEN_4 never match a view.
	 */
	public static final int SCREEN_1 = 0;
	public static final int SCREEN_2 = 1;
	public static final int SCREEN_3 = 2;
	public static final int SCREEN_4 = 3;
	public static final int SCREEN_5 = 4;
	public static final int SCREEN_6 = 5;
	public static final int SCREEN_7 = 6;
	public static final int SCREEN_8 = 7;	
	public static final int SCREEN_9 = 8;
	public static final int SCREEN_10 = 9;
	public static final int SCREEN_11 = 10;
	public static final int SCREEN_12 = 11;	
	public static final int SCREEN_13 = 12;
	public static final int SCREEN_14 = 13;
	public static final int SCREEN_15 = 14;
	public static final int SCREEN_16 = 15;
	
	/**
	 * Id given to the full-screen surface. It lies outside 0..15, so onTouch can tell it apart
	 * from every split index.
	 */
	public static final int FULL_SCREEN_PARAM = 17;
	
	/**
	 * Created in the constructor, so it already exists before onCreate runs. deviceConnect starts
	 * it and deviceDisConnect stops it.
	 */
	private TcpCommunication mTcpCommunicationThread = null;
	
	Context context;
		
	/**
	 * The four grid surfaces, created by setLayoutHandler. The array stays null in one-channel
	 * mode and until that handler runs, which is why the status timer catches
	 * NullPointerException.
	 */
	private MySurfaceView[] myView = null;	
	/**
	 * Cells looked up from sur4_1..sur4_4; each one receives one surface in setLayoutHandler.
	 */
	private LinearLayout[] linear4 = new LinearLayout[4];			
	private int channelCount;	
	private Configuration mCon;
	
	
	private TextView fpsLabel_port;		
	private TextView deviceLabel_port;	
	private TextView timeLabel_port;	
	private Button btn_selectDevice;
	private ImageView titleImage;
	TextView tv_statusMessage;
	
	/**
	 * Grid cell size: half the display width by half of (display height minus BETTERY_BAR_SIZE).
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	private int surfaceFullScreenWidth;
	private int surfaceFullScreenHeight;
	
	//PowerManager 
	private PowerManager mPm;
	/**
	 * A FULL_WAKE_LOCK held from onCreate until onPause, so the screen stays on while video plays.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	private Display display;
	private int orientation;
	private WindowManager wm;
	
	private LinearLayout fullScreenLinear;	
	private MySurfaceView fullScreenSurface;
	/**
	 * Ticks once per second to refresh status, labels and FPS. It is cancelled in onPause.
	 */
	private CountDownTimer statusTimer;	
	
	
	//Gesture	
	private GestureDetector mGestureDetector;	
	
	//SlidingDrawer
	private SlidingDrawer slid;
	private Button slidHandle;
	
	//PTZ Control Buttons
	private Button ptz_left;
	private Button ptz_leftup;
	private Button ptz_leftdown;
	private Button ptz_up;
	private Button ptz_down;
	private Button ptz_right;
	private Button ptz_rightdown;
	private Button ptz_rightup;
	private Button ptz_focusin;
	private Button ptz_focusout;
	private Button ptz_zoomin;
	private Button ptz_zoomout;	
	private Button ptz_screenShot;
	private Button btnMic;	

	//connect status
	private ProgressBar connectProgress;	
		
	//parent Layout_4
	private LinearLayout surfaceParent4;	

	//playback
	private LinearLayout[] seletedLayout;
	private LinearLayout pbControlParent;
	private Button pb_play;
	private Button pb_pause;
	private Button pb_rew;
	private Button pb_ff;
	private Button pb_rew8;
	private Button pb_rew32;	
	private Button pb_ff8;
	private Button pb_ff32;
	
	//ptz parent
	private RelativeLayout ptzParent;
	
	//split toggle
	private LinearLayout channelChangeLayout;
	//split toggle button
	private Button preChannel;
	private Button nextChannel;
	
	//channel toggle layout
	private FrameLayout frameSplit;
	
	//zoom control parent
	private RelativeLayout zoomParent;
	
	private Recorder micRecoder;
	
	
	//constant
	public final int PTZ_STOP = 0x00;
	public final int PTZ_LEFT = 0x01;
	public final int PTZ_LEFT_UP = 0x1D;
	public final int PTZ_LEFT_DOWN = 0x1E;
	public final int PTZ_UP = 0x03;
	public final int PTZ_DOWN = 0x04;
	public final int PTZ_RIGHT =0x02;
	public final int PTZ_RIGHT_DOWN = 0x20;
	public final int PTZ_RIGHT_UP = 0x1F;
	public final int PTZ_FOCUS_IN = 0x07;
	public final int PTZ_FOCUS_OUT = 0x08;
	public final int PTZ_ZOOM_IN = 0x05;
	public final int PTZ_ZOOM_OUT = 0x06;
	
	
	/**
	 * Transport codes passed to playBackControl. PB_STOP is what pb_OnClick sends for an unmapped
	 * id, and it highlights no button.
	 */
	public final int PB_STOP = 0x00;
	public final int PB_PLAY = 0x01;
	public final int PB_REW = 0x02;
	public final int PB_FF = 0x03;
	public final int PB_REW_8 = 0x0A;
	public final int PB_FF_8 = 0x0C;
	public final int PB_FF_32 = 0x0F;
	public final int PB_PAUSE = 0x10;	
	public final int PB_REW_32 =0x11;
	
	
	public static final int MAX_CHANNEL_SIZE = 16;
	
	/**
	 * Number of grid cells. support_channel_size_pos steps 0,1,2,3 while surfaces are placed into
	 * cells, then wraps back to 0.
	 */
	public final int support_channel_size = 4;
	public int support_channel_size_pos = 0;    //support channel index
	
	/**
	 * Passed to every MySurfaceView constructor. It becomes true in onCreate when the package name
	 * contains "vdvr".
	 */
	public boolean bitmap_scale_full = false;
	/**
	 * -1 means no PTZ button is held. onTouch sets the code on ACTION_DOWN and clears it after
	 * sending PTZ_STOP on ACTION_UP.
	 */
	public int ptz_KeyParam = -1;
	/**
	 * -1 means no surface is touched. Otherwise it holds the touched split index or
	 * FULL_SCREEN_PARAM from ACTION_DOWN until ACTION_UP; the gesture listener reads it in
	 * between.
	 */
	public int screenTouchParam = -1;	
	
	//status bar height
	private final byte BETTERY_BAR_SIZE = 38;
	private PlayBackDate pbDate = null;
	/**
	 * When true, a single full-screen surface replaces the grid and double taps only resize. It is
	 * decided once in onCreate.
	 */
	private boolean oneChannelMode = false;
	
	
	/**
	 * Runs before onCreate. Mode 1 is live and 0 is playback, chosen from the static ChannelSelect
	 * flag. The connection therefore starts as soon as the Activity object is constructed.
	 */
	public LiveView() {
		int pbMode = 1; //playback mode disable
		if(ChannelSelect.plabackMode)
			pbMode = 0; //playback mode enable
		mTcpCommunicationThread = new TcpCommunication(pbMode);
		deviceConnect(pbMode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
	
		
		////////////////////////////////////////////////////////
		String pacName = getPackageName();
		// A package name containing "vdvr" switches every surface to full bitmap scaling.
		if( pacName.indexOf("vdvr") != -1 ){
			Log.i("cs","OEM_APP : vDVR-Client");
			bitmap_scale_full = true;
		}
		/////////////////////////////////////////////////////////
		setTenMinChekerEnable(ChannelSelect.ten_min_cheker);
     
        /* Wake Lock */
        mPm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "hard_WakeAlways");
        wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Acquired unconditionally here. onPause releases it only if it is still held.
        mWakeLock.acquire();
        
        display=wm.getDefaultDisplay();
        orientation=display.getOrientation();
        
        setContentView(R.layout.liveview);
        
        
        ptz_left = (Button)findViewById(R.id.ptz_left);
        ptz_leftup = (Button)findViewById(R.id.ptz_leftup);
        ptz_leftdown = (Button)findViewById(R.id.ptz_leftdown);
        ptz_up = (Button)findViewById(R.id.ptz_up);
        ptz_down = (Button)findViewById(R.id.ptz_down);
        ptz_right = (Button)findViewById(R.id.ptz_right);
        ptz_rightdown = (Button)findViewById(R.id.ptz_rightdown);
        ptz_rightup = (Button)findViewById(R.id.ptz_rightup);
        ptz_focusin = (Button)findViewById(R.id.ptz_focusin);
        ptz_focusout = (Button)findViewById(R.id.ptz_focusout);
        ptz_zoomin = (Button)findViewById(R.id.ptz_zoomin);
        ptz_zoomout = (Button)findViewById(R.id.ptz_zoomout);      
        ptz_screenShot = (Button)findViewById(R.id.ptz_screenshot);

        titleImage = (ImageView)findViewById(R.id.title_live);
        
       
        fullScreenLinear = (LinearLayout)findViewById(R.id.fullscreenlinear);
        slid = (SlidingDrawer)findViewById(R.id.sliding);    
        slidHandle = (Button)findViewById(R.id.handle);
        deviceLabel_port = (TextView)findViewById(R.id.deviceLable_port);
        timeLabel_port = (TextView)findViewById(R.id.timeLable_port);
        fpsLabel_port = (TextView)findViewById(R.id.fpsLabel_port);       
        connectProgress = (ProgressBar)findViewById(R.id.connectProgress);
        surfaceParent4 = (LinearLayout)findViewById(R.id.surface4);
        
        pbControlParent = (LinearLayout)findViewById(R.id.pb_control_parent);
        
        pb_ff = (Button)findViewById(R.id.ff);
        pb_ff8 = (Button)findViewById(R.id.ff8);
        pb_ff32 = (Button)findViewById(R.id.ff32);
        pb_play = (Button)findViewById(R.id.play);
        pb_pause = (Button)findViewById(R.id.pause);
        pb_rew = (Button)findViewById(R.id.rew);
        pb_rew8 = (Button)findViewById(R.id.rew8);
        pb_rew32 = (Button)findViewById(R.id.rew32);
        
        
        	//frameSplit		
	        frameSplit = (FrameLayout)findViewById(R.id.framesplit);
	        channelChangeLayout = (LinearLayout)findViewById(R.id.CHANNEL_MOVE_LAYOUT);
	       
	        //channel toggle button
	        preChannel = (Button)findViewById(R.id.BTN_PRE_CHANNEL);
	        nextChannel = (Button)findViewById(R.id.BTN_NEXT_CHANNEL);       
	        // The channel arrows start hidden. onSingleTapConfirmed shows them only in live,
	        // full-screen, multi-channel use.
	        channelChangeLayout.setVisibility(View.GONE);      
	        //start GONE
	        
	        preChannel.setOnClickListener(changeChannelOnClick);
	        nextChannel.setOnClickListener(changeChannelOnClick);
	        
        
        zoomParent = (RelativeLayout)findViewById(R.id.ZOOM_PARENT);
        ptzParent = (RelativeLayout)findViewById(R.id.PTZ_PARENT);
        
        deviceLabel_port.setTextColor(Color.WHITE);
        timeLabel_port.setTextColor(Color.WHITE);
        fpsLabel_port.setTextColor(Color.WHITE);
        
        btnMic = (Button)findViewById(R.id.BTN_MIC);
        btnMic.setOnClickListener(micClick);
        // A single Recorder per Activity. micClick and onPause decide start or stop from the
        // static Recorder.mIsRecording, not from a local flag.
        micRecoder = new Recorder();
        
	             
        int[] surID4 = {R.id.sur4_1,R.id.sur4_2,R.id.sur4_3,R.id.sur4_4};
        
        //check heap size
        long heapSize = Runtime.getRuntime().maxMemory()/(1024*1024);		
		Log.i("heap","Heap size = "+ heapSize + " MB");
		
		//one channel mode ///////////////////////////////
		if(heapSize < 60 && ChannelSelect.plabackMode)
			oneChannelMode = true;
		else if(ChannelSelect.ONE_CHANNEL_MODE)
			oneChannelMode = true;
		
	        
        for(int i=0;i<surID4.length; i++)
        	linear4[i] = (LinearLayout)findViewById(surID4[i]);
        
        
        //play back mode setting     
        if(ChannelSelect.plabackMode)
        {
        	titleImage.setBackgroundResource(R.drawable.title_playback);
        	pbControlParent.setVisibility(View.VISIBLE);
        	ptzParent.setVisibility(View.GONE);
        	zoomParent.setVisibility(View.GONE);
        	
        	pb_ff.setOnClickListener(pb_OnClick);
        	pb_ff8.setOnClickListener(pb_OnClick);
        	pb_ff32.setOnClickListener(pb_OnClick);
        	pb_play.setOnClickListener(pb_OnClick);
        	pb_pause.setOnClickListener(pb_OnClick);
        	pb_rew.setOnClickListener(pb_OnClick);
        	pb_rew8.setOnClickListener(pb_OnClick);
        	pb_rew32.setOnClickListener(pb_OnClick);
        	playBackBtnPushImgChange(PB_PLAY);
        }
        //end..
        
      //connection message   
        connectProgress.setVisibility(View.VISIBLE);
        tv_statusMessage = (TextView)findViewById(R.id.status_message);
    
       
  
      //connect_status_timer
        statusTimer = new CountDownTimer(86400000,1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				String dvrTime =null;
				String dvrModel = null;	
				int fps;
				
				// One native status poll per tick drives the progress bar, the message and whether
				// the labels and FPS update.
				int c_status = getNetworkStatus();				
				
				//progress control			
				if(c_status == 1 || c_status ==2)
					connectProgress.setVisibility(View.VISIBLE);
				else
					connectProgress.setVisibility(View.INVISIBLE);			
				
				//connect status message		
				switch(c_status)
				{
					case 0 :
						setStatusMessage(Color.WHITE, 20 ," ");
						break;
					case 1:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_1));
						break;
					case 2:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_2));
						break;
					case 3:		
						setStatusMessage(Color.WHITE, 16 , getResources().getString(R.string.CONNECT_STATUS_MSG_3));
						break;
					case 100:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_4));
						break;
					case 101:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_5) );
						break;
					case 102:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_6));
						break;
					case 103:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_7));
						break;
					case 104:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_8));
						break;
					case 105:
						setStatusMessage(Color.WHITE, 20 ,getResources().getString(R.string.CONNECT_STATUS_MSG_9));
						break;
					default :
						setStatusMessage(Color.WHITE, 20 ," ");
						break;
				}			
				
				
				// DVR time and model are fetched and shown only while the status is 0.
				if(c_status == 0)
				{
					dvrTime = getCaptureFileNameforDvrTime();
					dvrModel = getDvrModel();
					timeLabel_port.setText(dvrTime);
					deviceLabel_port.setText(dvrModel);
				}
						
				           
            	if(c_status == 0)
            	{
	            	try {
	            		// drawCount is incremented by the surface as it draws and is reset below
	            		// on every tick, so the shown value is the draws in the last second. For
	            		// example, 12 draws since the previous tick shows "FPS : 12".
	            		if(!SelectedDeviceInfor.fullscreenMode)
	            			fps = myView[selected_split].drawCount;
	            		else 
	            			 fps = fullScreenSurface.drawCount;	
	            		
	            		fpsLabel_port.setText( "FPS : " + fps);    	       
	            	
	            	
	            		// Every counter is reset, including those of hidden surfaces, so the next
	            		// tick counts from zero whichever view is shown after a switch.
	            		if(myView!=null)	            		
	            			for(int i=0; i<myView.length; i++)
	            				myView[i].drawCount = 0;	            		
	            		if(fullScreenSurface!= null)
	            			fullScreenSurface.drawCount = 0;
	            		
	            	} catch (NullPointerException e) {
	            		fpsLabel_port.setText("FPS : 0");        			
	                }      	
            	}
			}
			
			@Override
			public void onFinish() {
			}
			
		}.start();
        
        
        //get selected split
        selected_split = getSelectSplit();
        
        // Gesture Listener
        mGestureDetector = new GestureDetector(this, new SimpleGestureListener());       
       
        // PTZ buttons use touch rather than click so that press starts the motion and release
        // sends PTZ_STOP. A null button stops the wiring at that point without failing onCreate.
        try{
        	 ptz_left.setOnTouchListener(this);
             ptz_leftup.setOnTouchListener(this);
             ptz_leftdown.setOnTouchListener(this);
             ptz_up.setOnTouchListener(this);
             ptz_down.setOnTouchListener(this);
             ptz_right.setOnTouchListener(this);
             ptz_rightdown.setOnTouchListener(this);
             ptz_rightup.setOnTouchListener(this);
             ptz_focusin.setOnTouchListener(this);
             ptz_focusout.setOnTouchListener(this);
             ptz_zoomin.setOnTouchListener(this);
             ptz_zoomout.setOnTouchListener(this);
             ptz_screenShot.setOnClickListener(this);
        } catch(NullPointerException e)
        {
        }
        
        
        // The full-screen container stays hidden until a double tap or one-channel mode shows it.
        fullScreenLinear.setVisibility(View.INVISIBLE);
       
       
       Log.i("cs", "=================LiveView.onCreate()"); 
       
       
      //sliding drawer event-----------------------------------------------
       slid.setOnDrawerOpenListener( new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				slidHandle.setBackgroundResource(R.drawable.ptz_slid_port_down);
			}
		});
        
        slid.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				slidHandle.setBackgroundResource(R.drawable.ptz_slid_port_up);
			}
		});
      
       
	}
	
	/**
	 * Moves the full-screen view forward through the four splits with wraparound. Index 3 becomes
	 * -1 and then 0, while index 1 becomes 2. The new split is stored natively, the single stream
	 * is re-requested and selected_split is updated. A null view does nothing.
	 */
	public void fullScreenChannelUp(MySurfaceView v)
	{
		int nextSplit;
		Log.i("16ch","channel up start");
		if(v!=null)
		{
			//get current surface view index
			nextSplit = v.getIndex(); 
			
			if(nextSplit >= SCREEN_4)
				nextSplit = -1;
			
			v.setChannel(++nextSplit);
			setSelectSplit(nextSplit);
			requestSelectStream();
			selected_split = nextSplit;
		}
	}
	
	/**
	 * Moves backward with wraparound: index 0 becomes 4 and then 3, while index 2 becomes 1. The
	 * rest follows the same steps as fullScreenChannelUp.
	 */
	public void fullScreenChannelDown(MySurfaceView v)
	{
		int nextSplit;
		if(v!=null)
		{
			nextSplit = v.getIndex();
			
			if( nextSplit <= 0){ //0 = SCREEN_1
				nextSplit = SCREEN_4 + 1;
			}
			
			v.setChannel(--nextSplit);
			
			setSelectSplit(nextSplit);
			
			requestSelectStream();		
			
			selected_split = nextSplit;
		}
		
	}
	

	/**
	 * Called from onResume in playback mode to load the PlayBackDate that the launching Intent
	 * carried.
	 */
	public void playBackMode()
	{
		getPlayBackDateIns();
		Log.i("cs","=====getDate + "+ pbDate.getYear());
	}
	
	/**
	 * Reads the "PlayBackDate" parcelable from the Intent extras into pbDate and reports whether
	 * one was present.
	 */
	private boolean getPlayBackDateIns()
	{
		pbDate = (PlayBackDate) getIntent().getExtras().getParcelable("PlayBackDate");		
		return (pbDate != null)? true : false;
	}
	
	
	/**
	 * Queries the default display on every call, so the value reflects the current rotation.
	 */
	public int getDisplayWidth()
	{
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return dis.getWidth();
	}
	
	public int getDisplayHeight()
	{
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return dis.getHeight();
	}
	
	
	
	/**
	 * Requests the quad stream first and schedules the title image to hide after 7000 ms. In
	 * playback it loads the date. The surfaces are then built by the posted setLayoutHandler
	 * message, which runs on the main thread after onResume returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		requestQuadStream();
		
		Log.i("cs","=================LiveView.onResume()");

		
		mHandler.sendEmptyMessageDelayed(0, 7000);
		
		
		if(ChannelSelect.plabackMode)
		 playBackMode();	
		
		
		setLayoutHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Builds the surfaces once the Activity is resumed: the 2x2 grid in multi-channel mode,
	 * otherwise a single full-screen surface for channel 0.
	 */
	Handler setLayoutHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			surfaceFullScreenWidth = display.getWidth();
			surfaceFullScreenHeight = display.getHeight() - BETTERY_BAR_SIZE;
		
			
			if(!oneChannelMode)
			{
				
				// For example, on a 480x800 display each cell is 240 wide and (800-38)/2 = 381
				// high.
				surfaceWidth=getDisplayWidth()/2;
				surfaceHeight=(getDisplayHeight()-BETTERY_BAR_SIZE)/2;
				
					seletedLayout = linear4;
					myView = new MySurfaceView[4];        
					surfaceParent4.setVisibility(View.VISIBLE);
					
					Log.i("pb","LAYOUT 4");
				
						for(int i=0;i<4; i++){
							// Each surface is given its grid index both as its index and as its
							// view id; onTouch relies on that id.
							myView[i] = new MySurfaceView(context,surfaceWidth,surfaceHeight,i,bitmap_scale_full);
							myView[i].SetIndex(i);
							myView[i].setId(i);						
						}
			
					if(seletedLayout == null)
						return;
					
					// Places one surface into each cell. Because the position starts at 0 and
					// wraps after 3, cell i receives myView[i] in order.
					for(int i=0;i<seletedLayout.length; i++){
						seletedLayout[i].addView(myView[support_channel_size_pos]);	
						support_channel_size_pos++;
						
						if(support_channel_size <= support_channel_size_pos)
							support_channel_size_pos = 0;					
					}
					
					// The Activity handles both clicks and touches for every grid surface, the
					// same as for the PTZ buttons.
					for(int i=0;i<4; i++)
					{
						myView[i].setOnClickListener(LiveView.this);
						myView[i].setOnTouchListener(LiveView.this);					
					}
						
			}
			else
			{
				//playBackMode
				playBackOneChannelSurface(0);
			}

			
		}
		
	};
	
	// Change Channel
	View.OnClickListener changeChannelOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.BTN_PRE_CHANNEL:
					fullScreenChannelDown(tempFullSurface);				
					break;
					
				case R.id.BTN_NEXT_CHANNEL:			
					fullScreenChannelUp(tempFullSurface);
					break;
			}		
		}
		
	};
	
	
	/**
	 * Maps the pressed transport button to its playback code, sends it to native code, then
	 * redraws the highlight.
	 */
	View.OnClickListener pb_OnClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			int keyParam = PB_STOP;
			
			switch(v.getId())
			{
				case R.id.rew32 :
					keyParam = PB_REW_32;				
					break;
				case R.id.rew8:
					keyParam = PB_REW_8;
					break;
				case R.id.rew:
					keyParam = PB_REW;
					break;
				case R.id.play:
					keyParam = PB_PLAY;
					break;
				case R.id.pause:
					keyParam = PB_PAUSE;
					break;
				case R.id.ff:
					keyParam = PB_FF;
					break;
				case R.id.ff8:
					keyParam = PB_FF_8;
					break;
				case R.id.ff32:
					keyParam = PB_FF_32;
					break;
			}
			
			playBackControl(keyParam);
			playBackBtnPushImgChange(keyParam);
		}
	};
	
	/**
	 * Resets all eight buttons to their normal image and then marks only the one matching
	 * keyParam. Any other code, such as PB_STOP, leaves none highlighted.
	 */
	public void playBackBtnPushImgChange(int keyParam)
	{
		pb_play.setBackgroundResource(R.drawable.pb_play);
		pb_pause.setBackgroundResource(R.drawable.pb_pause);
		pb_ff.setBackgroundResource(R.drawable.pb_ff);
		pb_ff8.setBackgroundResource(R.drawable.pb_ff8x);
		pb_ff32.setBackgroundResource(R.drawable.pb_ff32x);
		pb_rew.setBackgroundResource(R.drawable.pb_rew);
		pb_rew8.setBackgroundResource(R.drawable.pb_r8x);
		pb_rew32.setBackgroundResource(R.drawable.pb_r32x);
		
		switch(keyParam)
		{
			case PB_FF_8 :
				pb_ff8.setBackgroundResource(R.drawable.pb_ff8x_over);
				break;
			case PB_FF_32 :
				pb_ff32.setBackgroundResource(R.drawable.pb_ff32x_over);
				break;
			case PB_PLAY :
				pb_play.setBackgroundResource(R.drawable.pb_play_over);
				break;
			case PB_PAUSE :
				pb_pause.setBackgroundResource(R.drawable.pb_pause_over);
				break;
			case PB_FF :
				pb_ff.setBackgroundResource(R.drawable.pb_ff_over);
				break;
			case PB_REW :
				pb_rew.setBackgroundResource(R.drawable.pb_rew_over);
				break;
			case PB_REW_8 :
				pb_rew8.setBackgroundResource(R.drawable.pb_r8x_over);
				break;
			case PB_REW_32 :
				pb_rew32.setBackgroundResource(R.drawable.pb_r32x_over);
				break;			
		}
		
	}
	
	/**
	 * Sets colour, size and text together, then invalidates so the TextView redraws on the current
	 * tick.
	 */
	public void setStatusMessage(int textColor, int textSize, String msg){
		tv_statusMessage.setTextColor( textColor );
		tv_statusMessage.setTextSize(textSize);
		tv_statusMessage.setText( msg );
		tv_statusMessage.invalidate();
	}
	
	/**
	 * Rotation changes the display size, so every surface is resized.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setSurfaceSize();
	}
	
	/**
	 * Recomputes the sizes with the same half-width and half-height formula as setLayoutHandler.
	 * An early return when the grid is not built also skips the full-screen resize further down.
	 */
	public void setSurfaceSize()
	{
		if(!oneChannelMode)
		{
			int resizeWidth = display.getWidth()/2;
			int resizeHeight = (display.getHeight()-BETTERY_BAR_SIZE)/2;
			
			if(seletedLayout == null)
				return;
			
			for(int i=0; i<4; i++)
			{
				if(myView[i] == null)
					return;
				
				myView[i].setSurfaceSize(resizeWidth, resizeHeight);
				myView[i].SetIndex(i);
			}
		}
				
		if(fullScreenSurface != null)
		{	
			surfaceFullScreenWidth = display.getWidth();
			surfaceFullScreenHeight = display.getHeight() - BETTERY_BAR_SIZE;
			fullScreenSurface.setSurfaceSize(display.getWidth(), display.getHeight() - BETTERY_BAR_SIZE);			
			//scale, transelate... setting
			fullScreenSurface.resetScaleAndTranselate();
		}	
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		statusTimer.cancel();
		
		// Saves the native split choice before disconnecting, while the native side still holds
		// it.
		selected_split = getSelectSplit();
		
		// Drops any pending title-hide or layout message so neither handler touches views after
		// teardown.
		mHandler.removeMessages(0);
		setLayoutHandler.removeMessages(0);
		
		deviceDisConnect();
		
		if(mWakeLock.isHeld())
			mWakeLock.release();
		
		Log.i("cs","===LiveView OnPause()");
		
		// The flag is static, so it is reset here for the next LiveView to start in grid mode.
		SelectedDeviceInfor.fullscreenMode = false; 
		
		if(micRecoder != null && Recorder.mIsRecording)
			micRecoder.stopRecording();
		
		// Finishing means a later visit creates a new Activity, whose constructor reconnects.
		this.finish();
	}
	
	
	/**
	 * One-channel setup: hides the grid, creates the full-screen surface on first use, shows it
	 * with id FULL_SCREEN_PARAM and requests the single stream. It always returns true.
	 */
	public boolean playBackOneChannelSurface(int viewNum){
		boolean result = true;
		
		frameSplit.setVisibility(View.INVISIBLE);
		
		surfaceFullScreenWidth = display.getWidth();
		surfaceFullScreenHeight = display.getHeight() - BETTERY_BAR_SIZE;
		
		
		if(fullScreenSurface == null)
		{
			fullScreenSurface = new MySurfaceView(this,surfaceFullScreenWidth ,surfaceFullScreenHeight,viewNum,bitmap_scale_full);
			fullScreenSurface.setOnTouchListener(this);
			fullScreenSurface.setOnClickListener(this);
		}
		
		Log.i("16ch","fullscreen View Index : " + viewNum );
		fullScreenSurface.SetIndex(viewNum);
		fullScreenLinear.setVisibility(View.VISIBLE);
		fullScreenSurface.setId(FULL_SCREEN_PARAM);
		fullScreenLinear.addView(fullScreenSurface);
		requestSelectStream();
		
		SelectedDeviceInfor.fullscreenMode = true; 		
		
		return result;
	}
	
	/**
	 * Switches from the grid to one split shown full screen. It returns true, which the caller
	 * stores in SelectedDeviceInfor.fullscreenMode.
	 */
	public Boolean fullScreenSurfaceAdd(int viewNum){
		
		Log.w("iums","fullscreen add start");
		
		// Pauses the network track before the stream type changes.
		if(mTcpCommunicationThread != null)
			mTcpCommunicationThread.trackPause();
		
		Log.i("16ch","fullScreenADD");
		
		frameSplit.setVisibility(View.INVISIBLE);
		
		//surfaceparent disable
		for(int i=0; i<4; i++)
			myView[i].setVisibility(View.GONE);
		
		// The full-screen surface is reused, so it must be detached first; adding a view that
		// still has a parent throws IllegalStateException.
		if(fullScreenLinear.getChildCount() > 0)
			fullScreenLinear.removeAllViews();
		
		//full Screen values Initialize	
		surfaceFullScreenWidth = display.getWidth();
		surfaceFullScreenHeight = display.getHeight() - BETTERY_BAR_SIZE;
		
		
		if(fullScreenSurface == null)
		{
			fullScreenSurface = new MySurfaceView(this,surfaceFullScreenWidth ,surfaceFullScreenHeight,viewNum,bitmap_scale_full);
			fullScreenSurface.setOnTouchListener(this);
			fullScreenSurface.setOnClickListener(this);
		}
		
		Log.i("16ch","fullscreen View Index : " + viewNum );
		fullScreenSurface.SetIndex(viewNum);
		fullScreenLinear.setVisibility(View.VISIBLE);
		// This id is how onTouch recognises touches on this view and sets tempFullSurface.
		fullScreenSurface.setId(FULL_SCREEN_PARAM);
		fullScreenLinear.addView(fullScreenSurface);
		requestSelectStream();
		
		Log.w("iums","fullscreen add stop");
		
		return true;
	}
	
	
	/**
	 * Switches back to the grid. It returns false, which the caller stores in
	 * SelectedDeviceInfor.fullscreenMode.
	 */
	public boolean fullScreenSurfaceRemove(){
		
		if(fullScreenSurface != null)
			fullScreenSurface.resetScaleAndTranselate();
			
		
		if(mTcpCommunicationThread != null)
			mTcpCommunicationThread.trackPause();
		
		fullScreenLinear.setVisibility(View.INVISIBLE);
		if(fullScreenLinear.getChildCount() > 0)
			fullScreenLinear.removeAllViews();
		
		for(int i=0; i<4; i++)
			myView[i].setVisibility(View.VISIBLE);		
		
		frameSplit.setVisibility(View.VISIBLE);
		
		 // Returns the native side to the four-channel stream, then suggests a garbage collection
		 // after dropping the full-screen view.
		 requestQuadStream();
		 
		 System.gc();
		
		return false;
	}

	
	//For PTZ buttons and surface views
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// On press, record which surface or PTZ button was touched. Only one of the two fields
		// changes per view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			switch(v.getId())
			{
				//index Saving
				case LiveView.SCREEN_1:
					screenTouchParam = LiveView.SCREEN_1;	
					break;			
				case LiveView.SCREEN_2:
					screenTouchParam = LiveView.SCREEN_2;	
					break;			
				case LiveView.SCREEN_3:
					screenTouchParam = LiveView.SCREEN_3;	
					break;				
				case LiveView.SCREEN_4:
					screenTouchParam = LiveView.SCREEN_4;	
					break;			
				case LiveView.SCREEN_5:
					screenTouchParam = LiveView.SCREEN_5;	
					break;			
				case LiveView.SCREEN_6:
					screenTouchParam = LiveView.SCREEN_6;	
					break;
				case LiveView.SCREEN_7:
					screenTouchParam = LiveView.SCREEN_7;	
					break;				
				case LiveView.SCREEN_8:
					screenTouchParam = LiveView.SCREEN_8;	
					break;			
				case LiveView.SCREEN_9:
					screenTouchParam = LiveView.SCREEN_9;	
					break;
				case LiveView.SCREEN_10:
					screenTouchParam = LiveView.SCREEN_10;	
					break;				
				case LiveView.SCREEN_11:
					screenTouchParam = LiveView.SCREEN_11;	
					break;			
				case LiveView.SCREEN_12:
					screenTouchParam = LiveView.SCREEN_12;	
					break;
				case LiveView.SCREEN_13:
					screenTouchParam = LiveView.SCREEN_13;	
					break;				
				case LiveView.SCREEN_14:
					screenTouchParam = LiveView.SCREEN_14;	
					break;			
				case LiveView.SCREEN_15:
					screenTouchParam = LiveView.SCREEN_15;	
					break;
				case LiveView.SCREEN_16:
					screenTouchParam = LiveView.SCREEN_16;	
					break;
					
				case LiveView.FULL_SCREEN_PARAM:
					screenTouchParam = LiveView.FULL_SCREEN_PARAM;
					tempFullSurface = (MySurfaceView)v;
					break;
					
					
				//PTZ-----------------------------------------------------------------
				case R.id.ptz_left:
					ptz_KeyParam = PTZ_LEFT;
					break;
				case R.id.ptz_leftup:
					ptz_KeyParam = PTZ_LEFT_UP;
					break;
				case R.id.ptz_leftdown:
					ptz_KeyParam = PTZ_LEFT_DOWN;
					break;
				case R.id.ptz_up:
					ptz_KeyParam = PTZ_UP;
					break;
				case R.id.ptz_down:
					ptz_KeyParam = PTZ_DOWN;
					break;
				case R.id.ptz_right:
					ptz_KeyParam = PTZ_RIGHT;
					break;
				case R.id.ptz_rightdown:
					ptz_KeyParam = PTZ_RIGHT_DOWN;
					break;
				case R.id.ptz_rightup:
					ptz_KeyParam = PTZ_RIGHT_UP;
					break;
				case R.id.ptz_focusin:
					ptz_KeyParam = PTZ_FOCUS_IN;
					break;				
				case R.id.ptz_focusout:
					ptz_KeyParam = PTZ_FOCUS_OUT;
					break;
				case R.id.ptz_zoomin:
					ptz_KeyParam = PTZ_ZOOM_IN;
					break;
				case R.id.ptz_zoomout:
					ptz_KeyParam = PTZ_ZOOM_OUT;
					break;	
						
			}			
			
			// PTZ movement starts on press and is stopped on ACTION_UP by sending PTZ_STOP.
			// Moving, focusing and zooming last as long as the button is held.
			if(ptz_KeyParam != -1)
				ptzControl(selected_split, ptz_KeyParam, 0);
			
			// Touching a grid surface makes it the selected split, both here and natively.
			// Touching the full-screen view does not, because it already shows the selected split.
			if(screenTouchParam != -1)
			{
				if(screenTouchParam != FULL_SCREEN_PARAM)
				{
					selected_split = screenTouchParam;
					setSelectSplit(selected_split);
					
					Log.i("cs","==============screenTouchParam=="+ screenTouchParam);
				}	
			}
			Log.i("cs","=====touch down");
		}
		
		
		// On release, surface touches clear screenTouchParam. PTZ buttons send a single PTZ_STOP
		// and clear ptz_KeyParam, so a repeated ACTION_UP sends nothing more.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			switch (v.getId())
			{
				case LiveView.SCREEN_1:
				case LiveView.SCREEN_2:
				case LiveView.SCREEN_3:
				case LiveView.SCREEN_4:
				case LiveView.SCREEN_5:
				case LiveView.SCREEN_6:
				case LiveView.SCREEN_7:
				case LiveView.SCREEN_8:
				case LiveView.SCREEN_9:
				case LiveView.SCREEN_10:
				case LiveView.SCREEN_11:
				case LiveView.SCREEN_12:
				case LiveView.SCREEN_13:
				case LiveView.SCREEN_14:
				case LiveView.SCREEN_15:
				case LiveView.SCREEN_16:		
				case LiveView.FULL_SCREEN_PARAM:
					if(screenTouchParam != -1)
						screenTouchParam = -1;
					
					Log.i("cs","==============surfaceTouchUp");
					break;
					
					
				case R.id.ptz_left:
				case R.id.ptz_leftup:
				case R.id.ptz_leftdown:
				case R.id.ptz_up:
				case R.id.ptz_down:
				case R.id.ptz_right:
				case R.id.ptz_rightdown:
				case R.id.ptz_rightup:
				case R.id.ptz_focusin:				
				case R.id.ptz_focusout:
				case R.id.ptz_zoomin:
				case R.id.ptz_zoomout:	
					if(ptz_KeyParam != -1)
					{
						ptzControl(selected_split, PTZ_STOP, 0);
						ptz_KeyParam = -1;
					}
					break;
						
			}
			Log.i("cs","=====touch up");
		}
		
		// This runs after the bookkeeping above. onDoubleTapEvent reads screenTouchParam, so the
		// value is already current when the detector fires.
		return mGestureDetector.onTouchEvent(event);
	}	

	/**
	 * Returns -1 when external storage is shared, -2 when the surface to capture is not built, and
	 * 1 after capture() returns.
	 */
	public int screenShot()
	{
		String status = Environment.getExternalStorageState();
		int result = -2;
		
		Log.i("cs","screen Shot status : " + status);
		
		
		// MEDIA_SHARED means the card is exported over USB mass storage and the app cannot write
		// to it.
		if(status.equals(Environment.MEDIA_SHARED))
			return -1;
		else
		{
			if(!SelectedDeviceInfor.fullscreenMode)
			{
				try {
					myView[selected_split].capture();
				} catch (NullPointerException e) {
					return result;
				}
			}
			else
			{
				try {
					fullScreenSurface.capture();
				} catch (NullPointerException e) {
					return result;
				}
			}
			result = 1;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.ptz_screenshot:
				
				// Only the shared-storage case shows a toast; a -2 result is silent.
				if(screenShot() == -1)
				Toast.makeText(this, getResources().getString(R.string.SDCARD_UNMOUNT), Toast.LENGTH_SHORT).show();
				
				break;
		}
		
	}

	/**
	 * Converts the DVR clock from native seconds to "MM/dd HH:mm:ss" in GMT, or to "" when the
	 * year is out of range.
	 */
	private String getCaptureFileNameforDvrTime() {

		int sec = getDvrSeconds();
		
		// Appending "000" multiplies by 1000 as text, and the result is parsed as a long, so the
		// product cannot overflow int. For example, 90 becomes "90000", which is 90,000 ms.
		String s = Integer.toString(sec) + "000";
		
		long time= Long.parseLong(s);
		
		String rDate ;
		
		SimpleDateFormat sdf =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
				
        rDate = sdf.format(new Date(time));
        
        // Only years 1971 to 2037 are kept, and substring(5) drops "yyyy/". For example, seconds 0
        // gives 1970/01/01 00:00:00, whose year 1970 fails the check, so the result is "".
        if(Integer.parseInt(rDate.substring(0,4))>1970 && Integer.parseInt(rDate.substring(0,4))<2038)
          rDate = rDate.substring(5);
        else
        {
        	Log.i("cs", "ERR_YEAR!!!!!!!!!!!!!!!!!!!  YEAR :"+ rDate.substring(0,4));
        	rDate = "";
        }
        
        return rDate;
	}

	/**
	 * Passes the address, port and credentials from SelectedDeviceInfor, selects all 16 channels
	 * from SelectedDeviceInfor.ch, sets the mask and then starts the thread. The playMode argument
	 * is not read here.
	 */
	public void deviceConnect(int playMode) {
		if(mTcpCommunicationThread != null){
			mTcpCommunicationThread.SetConnectInfo(SelectedDeviceInfor.ip,
									       SelectedDeviceInfor.port,
									       SelectedDeviceInfor.id,
									       SelectedDeviceInfor.pass);
			
			int max_vd = MAX_CHANNEL_SIZE;
			
			for(int i=0; i<MAX_CHANNEL_SIZE; i++)			
				mTcpCommunicationThread.SetSelectChannel(i, SelectedDeviceInfor.ch[i]);
						
				//set bitmask
				setBitMask(max_vd);
	
				mTcpCommunicationThread.Start();
		}
	}
	
	/**
	 * Sets bits 0 through max_vd-1; with the value 16 from deviceConnect all sixteen are set.
	 */
	private void setBitMask(int max_vd) {	
		
		Bitmask bitmask = new Bitmask();
		for(int j=0;j<max_vd;j++ )		
			bitmask.SetBit(j, true);
		mTcpCommunicationThread.setMask(bitmask.mask);
	}

	/**
	 * Paired with deviceConnect and called from onPause.
	 */
	public void deviceDisConnect() {
		if ( mTcpCommunicationThread != null )
					mTcpCommunicationThread.Stop();
			
	}
	
	/**
	 * One menu entry, with id 1, opens the device's web setup page.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, getResources().getString(R.string.REMOTE_SETUP));
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int web_port;
		int device_type;
		String URL;
		
		switch(item.getItemId()){
			case 1:
				web_port = getWebPort();
				device_type = getDeviceType();
				
				Log.i("remote_set", "web_port : " + web_port);
				Log.i("remote_set", "Device_type : " + device_type);
								
				// Both the web port and the device type must be non-zero, and the URL must not be
				// "ERR", before RemoteSetup starts with the URL in its extras.
				if(web_port!=0 && device_type!=0){
					
					URL = getWebSetupURL(device_type, web_port);
					
					if("ERR".equals(URL))
						break;
					
					Log.i("remote_set","REMOTE_URL :"+ URL);
					Intent i = new Intent(this,RemoteSetup.class);
					i.putExtra(RemoteSetup.INTENT_KEY_URL, URL);
					startActivity(i);
				}
			// Every path returns true, so the menu event is always reported as handled.
			default:
				break;
		}
		return true;
	}
	
	private String getWebSetupURL(int device_type, int web_port ) {
		int urlMode = 0;
		
		// check mode 1
		if(device_type < 200) 
			urlMode = 1;
		
		// check mode 2
		else if(device_type >= 200)
			urlMode = 2;
		
		// Applied after the range check, so type 100 overrides the mode 1 that "below 200" chose.
		switch(device_type)
			{
				case 100:
					urlMode = 3;
					break;
			}
		StringBuffer URL = new StringBuffer();
		URL.append("http://");
		
		String ip = SelectedDeviceInfor.ip;
		if (ip == null)
			return "ERR";
		
		switch(urlMode)
		{
			case 1: 
				URL.append( ip + ":" + web_port + "/index.html?client" );	
				break;
				
			case 2: 
				URL.append( ip + ":" + web_port + "/cgi-bin/websetup.cgi");
				break;
				
			case 3: 
				URL.append( ip + "/index.html?setup");
				break;	
			case 0: 
				return "ERR";
		}		
		
		return URL.toString();
	}
	
	/**
	 * Only double tap and single-tap-confirmed have behaviour; the other callbacks return false or
	 * defer to the base class.
	 */
	private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.i("cs","=========================DoubleTab1");
			// Reacts once, on the second tap's ACTION_DOWN, so the view switch happens a single
			// time per double tap.
			if(e.getAction() == MotionEvent.ACTION_DOWN)
			{
				Log.i("cs","=========================DoubleTab");
				// A grid surface was double-tapped, so the selected split goes full screen.
				if(screenTouchParam != -1 && screenTouchParam != FULL_SCREEN_PARAM)
				{
					if(!oneChannelMode){
						SelectedDeviceInfor.fullscreenMode = fullScreenSurfaceAdd(selected_split);					
					}
				}
				// The full-screen view was double-tapped, so the grid returns and the channel
				// arrows are hidden with it.
				if(screenTouchParam == FULL_SCREEN_PARAM && !oneChannelMode)
				{
					SelectedDeviceInfor.fullscreenMode = fullScreenSurfaceRemove();
					
					if(channelChangeLayout.getVisibility() != View.GONE)
						channelChangeLayout.setVisibility(View.GONE);
					
				}
				
				// In one-channel mode there is no grid to switch to, so a double tap only
				// re-applies the surface sizes.
				if(oneChannelMode)
					setSurfaceSize();
			}
			
			return super.onDoubleTapEvent(e);
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
			super.onLongPress(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
		
		/**
		 * Fires only when no second tap follows. In live, full-screen, multi-channel mode it
		 * toggles the channel arrows.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			Log.i("16ch","screenTouchParam : " + screenTouchParam);
			if(SelectedDeviceInfor.fullscreenMode){
					
					if(!ChannelSelect.plabackMode && !oneChannelMode)
					{
						if(channelChangeLayout.getVisibility() == View.GONE)
							channelChangeLayout.setVisibility(View.VISIBLE);
						else
							channelChangeLayout.setVisibility(View.GONE);
					}
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}		
	}
	//For JNI
	private native int getNetworkStatus();
	/**
	 * Native methods reached through JNI. Status, time, model, device type and web port are read
	 * from them; split selection, stream requests, PTZ and playback commands are sent through
	 * them.
	 */
	private native String getDvrModel();	
	private native int getDvrSeconds();
	private native int getDeviceType();
	private native int getWebPort();
	private native int getSelectSplit();
	private native int setSelectSplit(int split);
	/**
	 * The quad request streams all four splits and the select request streams only the stored
	 * split; switching views calls one or the other.
	 */
	private native int requestQuadStream();
	private native int requestSelectStream();
	private native int ptzControl(int channel, int pt, int st);
	private native int playBackControl(int keyValue);
	private native int setTenMinChekerEnable(boolean val);
	
	
	/**
	 * Toggles microphone recording using the static Recorder.mIsRecording, and the button label
	 * shows the action the next press will take.
	 */
	View.OnClickListener micClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Log.i("iums","mic click");
			
			Button btn = (Button)v;
			
			if(!Recorder.mIsRecording)
			{			
				micRecoder.startRecording();	
				btn.setText("stop");
			}
			else
			{
				micRecoder.stopRecording();				
				btn.setText("mic");
			}
		}
		};
		
		
		/**
		 * Posted with a 7000 ms delay in onResume to hide the title image; onPause removes any
		 * pending message.
		 */
		Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				titleImage.setVisibility(View.GONE);
			}
		};
		
		
		/**
		 * The last full-screen view pressed, set by onTouch and stepped by the channel arrow
		 * buttons.
		 */
		MySurfaceView tempFullSurface = null;
	
}
