/*
 * Renders one live video channel onto a SurfaceView from a background thread, with pinch-zoom and
 * drag panning when fullscreen mode is on. surfaceCreated starts the run loop, and
 * surfaceDestroyed stops it through the bExit flag and joins it. Every 50 ms the loop calls the
 * native GetImage for its index, writing into a static per-slot byte buffer. It copies that buffer
 * into an RGB_565 bitmap sized from the native width and height, then draws the bitmap into dst
 * with channel and resolution labels, or draws a placeholder image when no frame is returned.
 * Touch handling updates mScaleFactor, mPosX and mPosY on the UI thread, and canvasZoom reads them
 * on the drawing thread.
 */
package com.galtelix.impaq.one.liveviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.galtelix.impaq.one.R;

import java.nio.ByteBuffer;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder holder;
	private Canvas canvas;
	private Paint paint;
	private Paint paintStroke;
	private int index;
	private Rect src;
	private Rect dst;
	private Rect seletedBox;
	private SurfaceHolder mHolder;
	private SurfaceView surface;
	public boolean bExit;
	public int anc;
	public int scale_w;
	public int scale_h;
	public Thread canvasThread;
	private int old_w;
	private int old_h;
	private int cur_w;
	private int cur_h;
	/**
	 * RGB_565 uses 2 bytes per pixel, which is the factor of 2 in both buffer sizes.
	 */
	final int BPP=2;
	final int NORMAL_BUFFER_SIZE = 1280*720*2;
	/**
	 * Allocation size for every frame slot: 1920*1088*2 = 4,177,920 bytes, enough for any frame up
	 * to that pixel count at 2 bytes each.
	 */
	final int HD_BUFFER_SIZE = 1920*1088*2;
	ByteBuffer buffer;
	byte[] frameBuffer = null;
	/**
	 * Static, so all views share these four slots, chosen by index 0 to 3; each is allocated once
	 * and kept after the view is destroyed.
	 */
	static byte[] frameBuffer1 = null;
	static byte[] frameBuffer2 = null;
	static byte[] frameBuffer3 = null;
	static byte[] frameBuffer4 = null;
	private Context context;
	private Display dis;
	int display_Width;
	int display_Height;

	private final byte BETTERY_BAR_SIZE = 38;
	private int viewWidth;
	private int viewHeight;
	private int mStatusNumber = 0;
	private boolean fullScreenFlag;
	
	int mVideoHeaderSize = 16;
	
	private static final int INVALID_POINTER_ID = -1;
	private float mScaleFactor = 1;
	private int mActivePointerId  = INVALID_POINTER_ID;
	private float mPosX;
	private float mPosY;
	private float mLastTouchX;
	private float mLastTouchY;
	
	
	private ImageCapture imgCapture;
    
    float	scaleMoveX=0, scaleMoveY=0;
    
    private ScaleGestureDetector mScaleDetector;
    
    private Paint resolFont = new Paint();
    
    private Rect backGroundRect = new Rect();
    
    private Paint framePaint = new Paint();
    
    
	public MySurfaceView(Context context, int width, int height, int index, boolean fullscreenFlag) {
		super(context);
		
		this.context = context;
		
		Log.w("iums","Surface Construct1");
		fullScreenFlag = fullscreenFlag;
		
		viewWidth = width;
		viewHeight = height;
		
		this.index = index;
		mHolder = getHolder();
		mHolder.addCallback(this);
		
		surface = this;
		
		old_w = 0;
		old_h = 0;
		cur_w = 0;
		cur_h = 0;
		anc = 0;
		
		src = new Rect(0, 0, cur_w, cur_h);
		dst = new Rect(0, 0, 240, 197);

		// Inset by one pixel on each side so the stroked selection border stays inside the view.
		seletedBox = new Rect(1, 1, width-1, height-1);
		
		dis = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display_Width = dis.getWidth();
		display_Height = dis.getHeight();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		paintStroke = new Paint();
		paintStroke.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		bExit = false;
		
		imgCapture = new ImageCapture(context);
		
		mScaleDetector = new ScaleGestureDetector(context , new ScaleListener());
		
		drawCount = 0;

		
		Log.w("iums","Surface Construct2");
	}
	
	
	/**
	 * Only raises a flag; the run loop saves the next drawn frame and leaves the flag to
	 * ImageCapture.
	 */
	public void capture(){
		if (imgCapture!=null) imgCapture.captureFlag = true;
	}
	
	
	public void setSurfaceSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (seletedBox!=null) seletedBox.set(1, 1, viewWidth-1, viewHeight-1);
	}
	
	public void SetIndex(int idx)
	{
		index = idx;
	}
	public void setChannel(int idx)
	{
		index = idx;
	}
	public int getIndex()
	{
		return index;
	}
	
	/**
	 * Fits the frame to the view width and keeps its aspect ratio, then centres it vertically; it
	 * needs cur_w > 0, which run guarantees. Example: cur_w 704, cur_h 480, view 320x240 gives
	 * w_Per 45.45, scale_h 218, anc 120-109 = 11, dst (0,11,320,229).
	 */
	public void setBitmapScale(int scaleWidth, int scaleHeight)
	{
		float w_Per = scaleWidth / (float)cur_w*100;
		float h_value = (cur_h * w_Per) / 100;
		scale_w = scaleWidth;
		scale_h = (int)h_value;
		
		// Height is capped at the view height, so very tall frames are squeezed rather than
		// cropped.
		if(scale_h > viewHeight)
			scale_h = viewHeight;

		anc = scaleHeight/ 2 - scale_h / 2;
		if(anc <= 0)		
			anc =0;
		
		dst.set(0, anc , scale_w, anc + scale_h);
	}
	
	
	public void setFullscreenflag(boolean fullscreenflag) {
		fullScreenFlag = fullscreenflag;
	}
	
	
	public void setFullscreenflag(boolean fullscreenflag, int width, int height) {
		fullScreenFlag = fullscreenflag;
		viewWidth = width;
		viewHeight = height;
	}
	
	/**
	 * Stretches the frame over the whole given area and ignores its aspect ratio.
	 */
	public void setBitmapScaleFullScreen(int scaleWidth, int scaleHeight)
	{
		dst.set(0, 0, scaleWidth , scaleHeight);
	}
	
	/**
	 * Draws the one-based channel label and, when this view's index equals selected_cam, turns the
	 * text and border green; canvas must already be locked by run.
	 */
	public void drawCHText(int selected_cam)
	{
		int ch = getChannelNumber(index) + 1;
		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.DKGRAY);
		paintStroke.setColor(Color.DKGRAY);
		paint.setTextSize(20);
		
		if(canvas == null) return;
		
		// Dark copy one pixel right and down acts as a drop shadow under the label drawn next.
		canvas.drawText("CH-"+ch, 16, 21, paint);
		paint.setColor(Color.WHITE);
		
		
		if ( index == selected_cam){
			paint.setColor(Color.GREEN);
			paintStroke.setColor(Color.GREEN);
		}

		// The label and border are drawn only for channel numbers 1 to 16; the border is skipped
		// in fullscreen mode.
		if(ch >0 && ch<= 16)
		{
			canvas.drawText("CH-"+ ch,  15, 20 , paint);
			if(SelectedDeviceInfor.fullscreenMode == false)
				canvas.drawRect(seletedBox, paintStroke);
		}
	}
	
	public void drawResolution(int cur_w, int cur_h)
	{
		
		resolFont.setTextSize(20);
		resolFont.setTypeface(Typeface.DEFAULT_BOLD);
		
		if(canvas != null)
		{
			resolFont.setColor(Color.DKGRAY);
			// Shadowed label 20 pixels above the bottom edge, drawn the same way as the channel
			// text.
			canvas.drawText(cur_w+"x"+cur_h,  16, (viewHeight - 20) + 1, resolFont);
			resolFont.setColor(Color.GRAY);
			canvas.drawText(cur_w+"x"+cur_h,  15, viewHeight - 20, resolFont);
		}
	}
	
	/**
	 * Scales around the canvas centre and then shifts by the pan offset. Example: an 800x480
	 * canvas at factor 2 gives trans_X 400, so a translate of -400 keeps the centre fixed; with
	 * mPosX 100 the translate becomes -300, moving the image right.
	 */
	public void canvasZoom(Canvas canvas)
	{
		float c_width = canvas.getWidth();
		float c_height = canvas.getHeight();
		
		float nWidth = c_width * mScaleFactor;
		float nHeight = c_height * mScaleFactor;

		float trans_X = (nWidth - c_width)/2;
		float trans_Y = (nHeight - c_height)/2;
		
		if(canvas == null) return;
		
		// Below 1.1 the view is treated as unzoomed, so any pan is discarded and the image snaps
		// back to centre.
		if(mScaleFactor < 1.1f) {
			canvas.translate(-trans_X, -trans_Y);
			mPosX = 0;
			mPosY = 0;
		}
		else {
			
			float normalizeX = trans_X - mPosX;
			float normalizeY = trans_Y - mPosY;

			canvas.translate(-(normalizeX), -(normalizeY));
		}
		
		canvas.scale(mScaleFactor, mScaleFactor);
	}
	
	public void resetScaleAndTranselate() {
		if(canvas == null) return;
		
		mScaleFactor = 1.0f;
		mPosX = 0.0f;
		mPosY = 0.0f;
	}
	
	
	/**
	 * Native frame source for one channel index; run treats a negative GetImage result as "no
	 * frame" and uses getWidth and getHeight for the frame size.
	 */
	native int GetImage(int index, byte[] ptr);
	native int getWidth(int index);
	native int getHeight(int index);
	native int getChannelNumber(int index);
	native int msleep(int secs);
	
	public int drawCount;
	
	
	@Override
	public void run()
	{
		Bitmap VideoBit = null;
		Bitmap backGround = null;
		
		while(true)
		{
			if(bExit) break;
			
			try {
				// Paces the loop to at most about 20 frames per second; an interrupt from
				// surfaceDestroyed ends the sleep early so bExit is seen sooner.
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			try{
				
				if(mHolder == null)
					continue;
					
				// Locks on this view for the whole frame, so other synchronized code on the view
				// cannot interleave with a draw.
				synchronized(this)
				{
					
					if(backGround == null ) {
						backGround = BitmapFactory.decodeResource(context.getResources(), R.drawable.camerablank);
					}
					
					// Cleared each pass so that an index outside 0 to 3 leaves it null and the
					// frame is skipped further down.
					frameBuffer = null;
					
					// one shared HD-sized frame buffer per channel slot
						if(index == 0)
						{
							if(frameBuffer1 == null) {
								frameBuffer1 = new byte[HD_BUFFER_SIZE]; 								
								
								if(frameBuffer1 == null) continue;
								
								Log.i("cs", "1. buffer size : " + frameBuffer1.length);
							}
							frameBuffer = frameBuffer1;
							
							// Wrapped afresh every pass so the position starts at 0, because
							// copyPixelsFromBuffer advances it.
							buffer = ByteBuffer.wrap(frameBuffer1);
						}
						else if(index == 1)
						{
							if(frameBuffer2 == null) {
								frameBuffer2 = new byte[HD_BUFFER_SIZE]; 								
								
								if(frameBuffer2 == null) continue;
								
								Log.i("cs", "2. buffer size : " + frameBuffer2.length);
							}
							frameBuffer = frameBuffer2;
							
							buffer = ByteBuffer.wrap(frameBuffer2);
						}
						else if(index == 2)
						{
							if(frameBuffer3 == null) {
								frameBuffer3 = new byte[HD_BUFFER_SIZE]; 								
								
								if(frameBuffer3 == null) continue;
								
								Log.i("cs", "3. buffer size : " + frameBuffer3.length);
							}
							frameBuffer = frameBuffer3;
							
							buffer = ByteBuffer.wrap(frameBuffer3);
						}
						else if(index == 3)
						{
							if(frameBuffer4 == null) {
								frameBuffer4= new byte[HD_BUFFER_SIZE]; 								
								
								if(frameBuffer4 == null) continue;
								
								Log.i("cs", "4. buffer size : " + frameBuffer4.length);
							}
							frameBuffer = frameBuffer4;
							
							buffer = ByteBuffer.wrap(frameBuffer4);
						}
						
					if(frameBuffer == null)
						continue;
					
					if(GetImage(index, frameBuffer) < 0)
					{
						if(backGround == null)
							continue;
						
						if(backGroundRect == null)
							backGroundRect = new Rect();
						
						// Fits a centred square as large as the shorter side; a 320x240 view gives
						// (40,0,280,240).
						if(viewWidth < viewHeight) {
							backGroundRect.set(0, (viewHeight-viewWidth)/2 , viewWidth, (viewHeight- viewWidth)/2 + viewWidth);
						}
						else {
							backGroundRect.set((viewWidth- viewHeight)/2, 0, (viewWidth- viewHeight)/2 + viewHeight, viewHeight);
						}
						
						canvas=mHolder.lockCanvas();
						canvas.drawColor(Color.BLACK);
						canvas.drawBitmap(backGround, null, backGroundRect, null);
						mHolder.unlockCanvasAndPost(canvas);
						continue;
					}
					
					cur_w = getWidth(index);
					cur_h = getHeight(index);
					
					if (cur_w>0 && cur_h>0){
						
						// field-based 704-wide frames are shown at double height
						if(cur_w == 704 && (cur_h == 288 || cur_h == 240)) {
							Log.i("cs", "Run Thread 3 ");
							cur_h = cur_h*2;
						}							

						// Bitmap is rebuilt only when the frame size changes; the old one is
						// recycled first to free its pixels.
						if(old_w != cur_w || old_h != cur_h) {
							
							Log.i("cs", "Run Thread 4 ");
							if(VideoBit != null)	  						           		
								VideoBit.recycle();
							

							Log.i("16ch", "VideoBit create");
							VideoBit = Bitmap.createBitmap(cur_w, cur_h, Bitmap.Config.RGB_565);
							
							old_w = cur_w;
							old_h = cur_h;
						}
						
						if(VideoBit == null)
						{
							// Zeroing the remembered size forces a new attempt at creating the
							// bitmap on the next pass.
							old_w = 0;
							old_h = 0;
							continue;
						}
						
						if( !fullScreenFlag)
							setBitmapScale(viewWidth, viewHeight);
						else
							setBitmapScaleFullScreen(viewWidth, viewHeight);
						
						src.set(0, 0, cur_w, cur_h);
						
						canvas=mHolder.lockCanvas();
						
						if(canvas == null)
							continue;
						
						// Zoom transforms the canvas before anything is drawn, so the labels are
						// zoomed and panned along with the video.
						if(SelectedDeviceInfor.fullscreenMode == true)
							canvasZoom(canvas);	
						
						canvas.drawColor(Color.BLACK);
						
						// Reads cur_w*cur_h*2 bytes from the slot buffer, which HD_BUFFER_SIZE
						// bounds for frames up to 1920x1088.
						VideoBit.copyPixelsFromBuffer(buffer);
						
						canvas.drawBitmap(VideoBit, src, dst, null);

						// Capture takes the bitmap after it has been filled, so the saved image is
						// the frame just shown.
						if (imgCapture.captureFlag) {
							imgCapture.imageCaptureStart(VideoBit);
						}
						drawCHText(LiveView.selected_split);
						drawResolution(cur_w, cur_h);

						mHolder.unlockCanvasAndPost(canvas);
						drawCount++;
					}
					else{ Log.i("cs", "Run Thread 2 "); }
					
				}    	
				
			}catch(NullPointerException ee){
				// A null during a pass is logged and the loop goes on to the next frame instead of
				// ending the thread.
				ee.printStackTrace();
				System.gc();
			}
		}
		
		// Reached only after bExit is set; it frees both bitmaps owned by this thread.
		if(backGround != null)
			backGround.recycle();
		
		if(VideoBit != null)
			VideoBit.recycle();
		
		if(buffer != null) buffer.clear();
	}
	
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Each new surface gets a new drawing thread; bExit is cleared before start so the loop
		// does not exit at once.
		if(canvasThread != null) canvasThread=null;
		canvasThread = new Thread(this);
		bExit = false;
		canvasThread.start();
		
		Log.i("iums", "surfaceCreated()" + ", " + index);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Sets the exit flag, interrupts any sleep, and blocks until the loop has finished, so no
		// draw runs on a destroyed surface.
		bExit = true;
		if(canvasThread != null)
		{
			canvasThread.interrupt();	
			try {
				canvasThread.join();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Log.i("iums", "surfaceDestroyed()"+ ", " + index);
		}
	}
	
	
	
	/**
	 * Multiplies the zoom by each gesture step; the clamp to 0.1 to 5 and the floor of 1 together
	 * keep the factor between 1 and 5.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
	         mScaleFactor *= detector.getScaleFactor();

	         mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
	         
	         if(mScaleFactor < 1.0f) mScaleFactor = 1.0f;
	         
	         
	         
	         Log.i("zoom", "mScaleDetector : " + mScaleFactor);
	         return true;
		}
	}
	
	/**
	 * Every event also goes to the scale detector; single-finger moves add to mPosX and mPosY only
	 * while no pinch is in progress. The method returns true whenever the detector exists.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean flag = false;
	
		if(mScaleDetector != null)
		{
			mScaleDetector.onTouchEvent(ev);
			
			final int action = ev.getAction();
			
			switch(action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					final float x = ev.getX();
					final float y = ev.getY();
					
					mLastTouchX = x;
					mLastTouchY = y;
					mActivePointerId = ev.getPointerId(0);
					
					Log.i("cs", "ACTION_DOWN X : " + x);
					Log.i("cs", "ACTION_DOWN Y : " + y);
					
					Log.i("cs", "LAST_PUNCH X : " + mLastTouchX);
					Log.i("cs", "LAST_PUNCH Y : " + mLastTouchY);
					break;
				}
				
				case MotionEvent.ACTION_MOVE:
				{
					final int pointerIndex = ev.findPointerIndex(mActivePointerId);
					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);
					
					if(mScaleDetector.isInProgress() == false)
					{
						final float dx = x - mLastTouchX;
						final float dy = y - mLastTouchY;
						mPosX += dx;
						mPosY += dy;
					}
					mLastTouchX = x;
					mLastTouchY = y;
					break;
				}
				
				case MotionEvent.ACTION_UP:
				{
					mActivePointerId = INVALID_POINTER_ID;
					break;
				}
				
				case MotionEvent.ACTION_CANCEL:
				{
					mActivePointerId = INVALID_POINTER_ID;
					break;
				}
				
				case MotionEvent.ACTION_POINTER_UP:
				{
					// Extracts which pointer was lifted; if it was the tracked one, tracking moves
					// to the other pointer and its position becomes the new reference, so the pan
					// does not jump.
					final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			
					final int pointerId = ev.getPointerId(pointerIndex);
					if(pointerId == mActivePointerId)
					{
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						
						mLastTouchX = ev.getX(newPointerIndex);
						mLastTouchY = ev.getY(newPointerIndex);
						mActivePointerId = ev.getPointerId(newPointerIndex);
					}
					break;
				}
			}
			flag = true;
		}
		
		return flag;
	}
 
}
