/*
 * Runs an animated winter-scene live wallpaper drawn with OpenGL ES. onCreateEngine hands out an
 * engine that loads settings from shared preferences and installs a renderer running continuously.
 * On each frame, onDrawFrame first advances the state. Santa and six villagers switch between
 * waiting and walking toward random targets, and snowflakes spawn, fall by elapsed time and are
 * marked for reuse. It then draws the layers back to front, shifting each by the scroll offset
 * from onOffsetsChanged times its own parallax factor. Bitmaps, positions and flake slots are
 * fields of the outer class that engine and renderer share. The renderer constructor decodes
 * bitmaps and builds quads, and onSurfaceCreated later uploads them as textures.
 */
package com.RenteNo;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;

import ci.Animation.AnimationState;
import ci.Animation.Frame;
import ci.Animation.FrameAnimation;
import ci.Animation.FrameAnimationMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenteNo extends GLWallpaperService {

    /**
     * Log tag used by every log call in this class except the two that use "MyRenderer".
     */
    private static final String TAG = "CashService";

	/**
	 * Name of the preferences file the engine opens in private mode and listens to for changes.
	 */
	public static final String SHARED_PREF_NAME = "cashSettings";
	
    public static int MINSNOWFLAKES = 30;
    /**
     * Length of the flake slot array that initSnowArray allocates, and the starting value of
     * numSnowFlakes.
     */
    public static int MAXSNOWFLAKES = 100;
    
	/**
	 * The same preferences object is registered for change callbacks in the engine constructor and
	 * unregistered in onDestroy.
	 */
	private SharedPreferences mPrefs;


    /**
     * Returns the color of the background the snow and such will be drawn upon.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * drawFrame reads backgroundColor to set the GL clear color, so a new value takes effect from
     * the following frame.
     */
    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Sets the color of the background the snow and such will be drawn upon.
     */
    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }


    @Override
    public WallpaperService.Engine onCreateEngine() 
    {
        // Every engine created here reads and writes the fields of this one service object, so the
        // bitmaps, walker positions and flake slots are common to all engines.
        return new MyEngine();
    }

    /**
     * Moment each walker last entered the Thinking state. Each is null until that walker's first
     * update, which sets it lazily.
     */
    private Date santaThinkTime;
    private Date v1ThinkTime;
    private Date v2ThinkTime;
    private Date v3ThinkTime;
    private Date v4ThinkTime;
    private Date v5ThinkTime;
    private Date v6ThinkTime;
    
    private Bitmap backgroundlayer0 = null;
    private Bitmap backgroundlayer1 = null;

    /**
     * Tree frame bitmaps decoded by initForeGroundObjects and uploaded as textures in
     * onSurfaceCreated.
     */
    private Bitmap tree1Frame1 = null;
    private Bitmap tree1Frame2 = null;
    private Bitmap tree2Frame1 = null;
    private Bitmap tree2Frame2 = null;
    private Bitmap tree2Frame3 = null;
    
    /**
     * Santa's four animation bitmaps. The renderer constructor decodes each one only while it is
     * still null, so a later renderer reuses them.
     */
    private Bitmap santaFrame1 = null;
    private Bitmap santaFrame2 = null;
    private Bitmap santaFrame3 = null;
    private Bitmap santaFrame4 = null;
    
    /**
     * Five bitmaps per villager, one for each frame of that villager's FrameAnimation.
     */
    private Bitmap v1f1 = null;
    private Bitmap v1f2 = null;
    private Bitmap v1f3 = null;
    private Bitmap v1f4 = null;
    private Bitmap v1f5 = null;
    
    private Bitmap v2f1 = null;
    private Bitmap v2f2 = null;
    private Bitmap v2f3 = null;
    private Bitmap v2f4 = null;
    private Bitmap v2f5 = null;
    
    private Bitmap v3f1 = null;
    private Bitmap v3f2 = null;
    private Bitmap v3f3 = null;
    private Bitmap v3f4 = null;
    private Bitmap v3f5 = null;
    
    private Bitmap v4f1 = null;
    private Bitmap v4f2 = null;
    private Bitmap v4f3 = null;
    private Bitmap v4f4 = null;
    private Bitmap v4f5 = null;
    
    private Bitmap v5f1 = null;
    private Bitmap v5f2 = null;
    private Bitmap v5f3 = null;
    private Bitmap v5f4 = null;
    private Bitmap v5f5 = null;
    
    private Bitmap v6f1 = null;
    private Bitmap v6f2 = null;
    private Bitmap v6f3 = null;
    private Bitmap v6f4 = null;
    private Bitmap v6f5 = null;

    
    /**
     * Snowman bitmap and the pixel size of its quad. The position percentage is a fraction of
     * twice the scene width, as used in drawFrame.
     */
    private Bitmap snowMan = null;
    private float mSnowManHeight = 256.0f;
    private float mSnowManWidth = 256.0f;
    private float mSnowManPositionPercentage = 0.75f;

    /**
     * backgrounds holds the sky at index 0 and the village at index 1. snowImages holds ten flake
     * bitmaps indexed by a flake's snowType (0 to 9).
     */
    private BitmapDrawable[] backgrounds = null;
    private BitmapDrawable[] snowImages = null;

    private boolean useBackgroundImage = true;
    private int imageNum = -1;
    private String userBackgroundImage = null;
    
    /**
     * Screen size in pixels. These defaults hold until onSurfaceChanged, and they feed the default
     * scroll offset, the flake recycle bound and the flip of flake y.
     */
    private int mWidth = 480;
    private int mHeight = 800;
    /**
     * Timestamp in ms of the previous physics update. Zero means none yet, so the first update
     * sees an elapsed time of about zero.
     */
    private long lastTime = 0;

    SharedPreferences mSharedPreferences = null;
    int numBubbles = 10;

    //-------------
    private float mSpeed = 1.0f;
    /**
     * Scale applied to each flake quad in drawFrame, set from snow_size divided by 3.
     */
    private float mFlakeSize = 1;
    /**
     * Size in pixels of the sky and village quads. Villager targets and santa's turning points are
     * taken from the width.
     */
    private int mSceneWidth = 1527*1; // Hard coded - oops
    private int mSceneHeight = 1024*1;
    /**
     * Horizontal translation in pixels, already multiplied by mScaleSceneToScreen. Each layer
     * multiplies it again by its own parallax factor.
     */
    private float mOffset;
    private float mStep;
    /**
     * Target number of live flakes. It caps spawning, the slots findASpot searches and the slots
     * drawFrame draws.
     */
    private int numSnowFlakes = MAXSNOWFLAKES;
    /**
     * Count of live flakes. A spawn adds one and recycleSnowFlake subtracts one.
     */
    private int snowFlakesInPlay = 0;
    /**
     * Flake slots, null until the first updatePhysics call runs initSnowArray. A slot is reused
     * once its flake is markedForRecycle.
     */
    private SnowFlake[] snowFlakes = null;
    /**
     * Ratio of scrollable scene width to screen width, computed in onOffsetsChanged.
     */
    private float mScaleSceneToScreen;
    
    /**
     * Parallax factors. The sky, santa and flakes move by half the offset, the village and
     * villagers by the full offset, and the trees and snowman by twice the offset.
     */
    private final float backgroundScaleFactor = 0.5f;
    private final float villageScaleFactor = 1.0f;
    private final float foreGroundScaleFactor = 2.0f;
    
    /**
     * Pixel size of the tree 1 quad. drawFrame also uses the width to centre the tree at its
     * percentage position.
     */
    private final float mTree1Width = 243.75f;
    private final float mTree1Height = 308.75f;
    /**
     * Duration given to each tree 1 frame when it is created. Preferences overwrite it, and the
     * running animation is updated through setDuration.
     */
    private long mTree1Duration = 1000L; // 1 second per frame
    private float mTree1PositionPercentage = 0.5f;
    
    private final float mTree2Width = 237.50f;
    private final float mTree2Height = 297.5f;
    private float mTree2PositionPercentage = 0.15f;
    
    /**
     * Pixel size of every villager quad. The width is also the shift added when a villager is
     * drawn mirrored.
     */
    private final float mVillagerHeight = 128.0f;
    private final float mVillagerWidth = 128.0f;

    private final float mSantaHeight = 350.0f;
    private final float mSantaWidth = 350.0f;
    
    /**
     * Santa's position, target, speed in pixels per update (0 means a new speed is chosen on the
     * next walking update), speed range taken from santaspeed, and wait time in ms.
     */
    private double santapx = 0, santapy = 0, santaDestx = 0, santaDesty = 0, santavelocity = 20, santavelfactor = 20, santaThinkDuration = 1000;
    /**
     * Santa starts in Thinking, so its first update starts the wait timer.
     */
    private VillagerState santaState = VillagerState.Thinking;
    
    /**
     * Villager 1 motion state, laid out like santa's. The villagers below follow the same pattern.
     */
    private double v1px = 0, v1py = 0, v1Destx = 0, v1Desty = 0, v1velocity = 1, v1ThinkDuration = 1000;
    private VillagerState v1State = VillagerState.Thinking;

    private double v2px = 0, v2py = 0, v2Destx = 0, v2Desty = 0, v2velocity = 1, v2ThinkDuration = 1000;
    private VillagerState v2State = VillagerState.Thinking;
    
    private double v3px = 0, v3py = 0, v3Destx = 0, v3Desty = 0, v3velocity = 1, v3ThinkDuration = 1000;
    private VillagerState v3State = VillagerState.Thinking;
    
    private double v4px = 0, v4py = 0, v4Destx = 0, v4Desty = 0, v4velocity = 1, v4ThinkDuration = 1000;
    private VillagerState v4State = VillagerState.Thinking;
    
    private double v5px = 0, v5py = 0, v5Destx = 0, v5Desty = 0, v5velocity = 1, v5ThinkDuration = 1000;
    private VillagerState v5State = VillagerState.Thinking;
    
    private double v6px = 0, v6py = 0, v6Destx = 0, v6Desty = 0, v6velocity = 1, v6ThinkDuration = 1000;
    private VillagerState v6State = VillagerState.Thinking;
    
    /**
     * Frame durations in ms. Tree 2 changes frame once a second, santa every 250 ms and each
     * villager every 100 ms.
     */
    private long mTree2Duration = 1000L; // 1 second per frame
    private long mSantaDuration = 250L;
    private long mV1Duration = 100L;
    private long mV2Duration = 100L;
    private long mV3Duration = 100L;
    private long mV4Duration = 100L;
    private long mV5Duration = 100L;
    private long mV6Duration = 100L;
    
    private long startTime = 0, endTime = 0;
    Bitmap bitmap = null;

    /**
     * Only logs. Bitmaps and GL objects are loaded by the renderer each engine creates.
     */
    public RenteNo()
    {
        Log.d(TAG, "Constructor()");
    }

    /**
     * Wallpaper engine backed by GL. It copies preference values into the shared fields and owns
     * one renderer.
     */
    class MyEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        MyRenderer renderer;
        
        public MyEngine() 
        {
            super();
            Log.d(TAG, "MyEngine()");
            
            // The listener is registered before the first read. The direct call with a null key
            // loads every setting before the renderer exists, which is why the handler checks
            // renderer for null.
            mPrefs = getBaseContext().getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(mPrefs, null);

            // The renderer constructor decodes every bitmap and builds the quads here. Textures
            // wait for onSurfaceCreated, which has a GL context.
            renderer = new MyRenderer();
            setRenderer(renderer);
            // Continuous mode calls onDrawFrame repeatedly. Snow moves by elapsed time, but
            // walkers move a fixed step per frame, so their speed depends on the frame rate.
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY); // render continuously
            // With touch events off, WallpaperService does not deliver onTouchEvent to this
            // engine.
            setTouchEventsEnabled(false);

        }
        
        @Override
        public void onDestroy()
        {
            super.onDestroy();
            // Stops preference callbacks before the renderer is released, so a late change cannot
            // reach the animations being torn down.
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            
            if (renderer != null)
            {
                renderer.release();
            }
            
            // Dropping the reference also makes the null checks in onSharedPreferenceChanged skip
            // the animations.
            renderer = null;
        }

        
        
        /**
         * Turns launcher scroll values into mOffset for the parallax layers. The y values are
         * ignored.
         */
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {

        	// When the launcher reports no pixel offset and no step, the scene is shifted left by
        	// half the screen width with a step of 0.25.
        	if ( ( 0.0f == xPixelOffset ) && ( 0.0f == xOffsetStep ) ){
        		mOffset = (-1.0f)  * (mWidth /2.0f);
        		mStep = 0.25f;
        	} else {
        		mOffset = xPixelOffset; // This represents the offset to the left edge of the device screen in pixels 
        		mStep = xOffsetStep; // This represents the step from left to right in parallax steps (0.0 to 1.0);
        	}
        	// The step cancels, leaving (scene width minus screen width) over screen width. With a
        	// 480-pixel screen this gives 1047/480 = 2.18125, so the default offset of -240
        	// becomes -523.5 and a page offset of -480 becomes -1047.
        	mScaleSceneToScreen = (mStep * (mSceneWidth - mWidth))/( mStep * mWidth); 
        	mOffset *= mScaleSceneToScreen; // We are extending the scrolling total scene 
        		// (not the scrolling screen) in order to get parallax effect.
        }

        /**
         * Rereads every setting whatever the key, so the null key passed from the constructor
         * works as a full load.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {

            Log.d(TAG, "onSharedPreferenceChanged()");
        	
  	    	// Fallback values kept when reading throws. Values read before the failing call are
  	    	// kept, and any later ones stay at these defaults.
  	    	float speed = 4;
  	    	float size = 1;
            int snowCount = 30;
            int tree1Position = 0;
            int tree1Duration = 0;
            int tree2Position = 0;
            int tree2Duration = 0;
            int snowManPosition = 0;
            int santaspeed = 0;
        	
        	// getInt throws if a key holds another type, and parseInt throws for non-numeric text.
        	// For example, a bad snow_count skips every later read and leaves the tree and snowman
        	// positions at 0.
        	try {    
	            snowCount = sharedPreferences.getInt("snow_count", 30);

	  	    	// Speed
	  	    	speed = sharedPreferences.getInt("snow_speed", 4);
	  	    	
	  	    	// Size
	  	    	size = sharedPreferences.getInt("snow_size", 1);
	
	            tree1Position = sharedPreferences.getInt("tree1_position", 50);
	            tree1Duration = sharedPreferences.getInt("tree1_duration", 1000);
	            tree2Position = sharedPreferences.getInt("tree2_position", 15);
	            tree2Duration = sharedPreferences.getInt("tree2_duration", 1000);
	            snowManPosition = sharedPreferences.getInt("snowman_position", 75);
	            // santaspeed is stored as text and parsed. It defaults to "20", which lets santa
	            // pick 10 to 30 pixels per update.
	            santaspeed = Integer.parseInt(sharedPreferences.getString("santaspeed", "20"));
	            
        	} catch (Exception e) {
        		Log.e(TAG, e.getMessage());
        	}
        	
        	// With the defaults, snow_speed 4 gives mSpeed 2.0 and snow_size 1 gives a flake scale
        	// of about 0.333.
        	mSpeed = speed/2.0f;
        	mFlakeSize = size / 3.0f;
        	// Positions are whole percentages. For example, 50 becomes 0.5 of twice the scene
        	// width in drawFrame.
        	mTree1PositionPercentage = tree1Position/100.0f;
        	mTree2PositionPercentage = tree2Position/100.0f;
        	mSnowManPositionPercentage = snowManPosition/100.0f;
        	mTree1Duration = tree1Duration;
        	mTree2Duration = tree2Duration;
        	// The renderer is null during the constructor's call, and the animations are null
        	// after release. In those cases the new durations reach only the fields used when
        	// frames are created.
        	if ( ( null != renderer) && ( null != renderer.tree1Animation ))
        		renderer.tree1Animation.setDuration(tree1Duration);
        	
           if ( ( null != renderer) && ( null != renderer.tree2Animation ))
        		renderer.tree2Animation.setDuration(tree2Duration);

  	    	// The new range is used the next time santa starts walking with speed 0.
  	    	santavelfactor = santaspeed;
        	
        	
  	    	// We are changing the number of snow particles - recycle existing.
  	    	//   Assume numSnowFlakes is max.
  	    	if ( numSnowFlakes != snowCount){
  	    		// When the count changes, every existing flake jumps to 100 pixels above the top
  	    		// and keeps counting as in play. It is recycled only after falling past the bottom
  	    		// again.
  	    		if ( null != snowFlakes )
  	    			for (int i = 0; i < snowFlakes.length ; i++){
  	    				if (  null != snowFlakes[i] )
  	    					snowFlakes[i].positionY = -100; // We are counting on the animation to come around and recycle.
  	    			}
  	    			// The new target applies to spawning and drawing at once. Slots beyond it are
  	    			// not drawn but are still moved and recycled by updatePhysics.
  	    			numSnowFlakes = snowCount;
  	    	}

  	    	
        }

        /**
         * Logs drag moves only. Touch events are disabled in the constructor.
         */
        public void onTouchEvent(MotionEvent event){
  	    	if ( event.getAction() == MotionEvent.ACTION_MOVE )
  	    	{
  	    		// TODO Figure out what we need to do here, if anything
  	    		Log.i(TAG, "TouchEvent");
  	    	}
        }
        
    }

    /**
     * Owns the GL objects and runs the per-frame update and draw on the GL thread.
     */
    class MyRenderer implements Renderer
    {
    	
    	/**
    	 * Scratch value holding each layer's x translation while drawFrame runs.
    	 */
    	float drawFrame_adjustedOffset;
    	float drawFrame_toTran;
    	/**
    	 * GL handle saved when onSurfaceCreated finishes its first setup. release does nothing
    	 * while it is null.
    	 */
    	GL10 old_gl = null;
    	
        /*
         * The initialization flag: we need to know when we've been instantiated
         * so that we only create the data structures the first time onSurface
         * Created is called
         */
        private boolean mInitFlag = false;

        // The background is now a square, that scales.  So do it in the vertical as well
        private Square backSquare = null;
        /**
         * mainSquare shows the village and backSquare the sky. Both are scene-sized, and
         * onSurfaceCreated gives them different textures.
         */
        private Square mainSquare = null;
        /**
         * One Frame per animation bitmap. The constructor adds them to their FrameAnimations, and
         * onSurfaceCreated uploads the matching bitmaps.
         */
        private Frame tree1Frame1Square = null;
        private Frame tree1Frame2Square = null;
        private Frame tree2Frame1Square = null;
        private Frame tree2Frame2Square = null;
        private Frame tree2Frame3Square = null;
        private Frame santaFrame1Square = null;
        private Frame santaFrame2Square = null;
        private Frame santaFrame3Square = null;
        private Frame santaFrame4Square = null;
        private Frame v1f1Square = null;
        private Frame v1f2Square = null;
        private Frame v1f3Square = null;
        private Frame v1f4Square = null;
        private Frame v1f5Square = null;
        private Frame v2f1Square = null;
        private Frame v2f2Square = null;
        private Frame v2f3Square = null;
        private Frame v2f4Square = null;
        private Frame v2f5Square = null;
        private Frame v3f1Square = null;
        private Frame v3f2Square = null;
        private Frame v3f3Square = null;
        private Frame v3f4Square = null;
        private Frame v3f5Square = null;
        private Frame v4f1Square = null;
        private Frame v4f2Square = null;
        private Frame v4f3Square = null;
        private Frame v4f4Square = null;
        private Frame v4f5Square = null;
        private Frame v5f1Square = null;
        private Frame v5f2Square = null;
        private Frame v5f3Square = null;
        private Frame v5f4Square = null;
        private Frame v5f5Square = null;
        private Frame v6f1Square = null;
        private Frame v6f2Square = null;
        private Frame v6f3Square = null;
        private Frame v6f4Square = null;
        private Frame v6f5Square = null;

        /**
         * Static snowman quad with no animation.
         */
        private Square snowManSquare = null;
        
        
        
        // ========================= Start ANIMATION ==================================
        
        private FrameAnimation tree1Animation = new FrameAnimation(2,FrameAnimationMode.FORWARDLOOP);
        /**
         * Every animation loops forward. Each first argument equals the number of frames the
         * constructor adds to it: 2, 3, 4 and 5.
         */
        private FrameAnimation tree2Animation = new FrameAnimation(3,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation santa = new FrameAnimation(4,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation villager1 = new FrameAnimation(5,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation villager2 = new FrameAnimation(5,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation villager3 = new FrameAnimation(5,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation villager4 = new FrameAnimation(5,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation villager5 = new FrameAnimation(5,FrameAnimationMode.FORWARDLOOP);
        private FrameAnimation villager6 = new FrameAnimation(5,FrameAnimationMode.FORWARDLOOP);
        
        /**
         * Slot chosen by findASpot for the most recently spawned flake.
         */
        private int openIndex = 0;

        // Working values of the snow flake physics update
        double upd_difX = 0;
        /**
         * Scratch values for the flake update. The loop writes the y velocity and position, and
         * the zero acceleration keeps each flake's speed constant.
         */
        double upd_difY = 0;
        double upd_xMag = 0;
        double upd_yMag = 0;
        double upd_R = 0.6;
        double upd_yAcceleration = 0;
        double upd_xAcceleration = 0;
        double upd_yVelocity = 0;
        double upd_xVelocity = 0;
        double upd_yPosition = 0;
        double upd_xPosition = 0;
        double upd_m21 = 0;
        double upd_dvx2 = 0;
        double upd_a = 0;
        double upd_x21 = 0;
        double upd_y21 = 0;
        double upd_vx21 = 0;
        double upd_vy21 = 0;
        double upd_fy21 = 0;
        double upd_sign = 0;
        double upd_vx_cm = 0;
        double upd_vy_cm = 0;
        double upd_m2 = 0;
        double upd_m1 = 0;
        Force upd_convectionForce = null;

        /**
         * Builds everything that needs no GL context: bitmaps into the shared fields, quads, and
         * frames added to the animations. Only missing bitmaps are decoded.
         */
        public MyRenderer()
        {
            // A new renderer has no saved GL handle yet, so this release does nothing.
            release();
            Log.i("MyRenderer", "MyRenderer()");

            // mInitFlag starts false and is set only in onSurfaceCreated, so this block runs on
            // each construction.
            if (!mInitFlag) {
                if ( null == snowImages )
                    snowImages = initSnowFlakeImages();

                if ( null == backgrounds )
                    backgrounds = initBackgrounds();

                // If any of the five tree bitmaps is missing, initForeGroundObjects decodes all of
                // them again.
                if ( null == tree1Frame1 || null == tree1Frame2
                        || null == tree2Frame1 || null == tree2Frame2
                        || null == tree2Frame3 )
                    initForeGroundObjects();

                if ( null == snowMan )
                    initSnowMan();

                // Sky and village use the same scene-sized geometry. Only their textures differ.
                if ( null == mainSquare )
                    mainSquare = createBackgroundObject();
                if ( null == backSquare )
                    backSquare = createBackgroundObject();
                if ( null == snowManSquare )
                    snowManSquare = createASquare(mSnowManWidth, mSnowManHeight);

                // Each call decodes the raw resource and keeps only the Bitmap from the drawable.
                if ( null == santaFrame1 )
                    santaFrame1 = genBitmap(R.drawable.santaframe1).getBitmap();
                if ( null == santaFrame2 )
                    santaFrame2 = genBitmap(R.drawable.santaframe2).getBitmap();
                if ( null == santaFrame3 )
                    santaFrame3 = genBitmap(R.drawable.santaframe3).getBitmap();
                if ( null == santaFrame4 )
                    santaFrame4 = genBitmap(R.drawable.santaframe4).getBitmap();

                if ( null == v1f1 )
                    v1f1 = genBitmap(R.drawable.v1f1).getBitmap();
                if ( null == v1f2 )
                    v1f2 = genBitmap(R.drawable.v1f2).getBitmap();
                if ( null == v1f3 )
                    v1f3 = genBitmap(R.drawable.v1f3).getBitmap();
                if ( null == v1f4 )
                    v1f4 = genBitmap(R.drawable.v1f4).getBitmap();
                if ( null == v1f5 )
                    v1f5 = genBitmap(R.drawable.v1f5).getBitmap();

                if ( null == v2f1 )
                    v2f1 = genBitmap(R.drawable.v2f1).getBitmap();
                if ( null == v2f2 )
                    v2f2 = genBitmap(R.drawable.v2f2).getBitmap();
                if ( null == v2f3 )
                    v2f3 = genBitmap(R.drawable.v2f3).getBitmap();
                if ( null == v2f4 )
                    v2f4 = genBitmap(R.drawable.v2f4).getBitmap();
                if ( null == v2f5 )
                    v2f5 = genBitmap(R.drawable.v2f5).getBitmap();

                if ( null == v3f1 )
                    v3f1 = genBitmap(R.drawable.v3f1).getBitmap();
                if ( null == v3f2 )
                    v3f2 = genBitmap(R.drawable.v3f2).getBitmap();
                if ( null == v3f3 )
                    v3f3 = genBitmap(R.drawable.v3f3).getBitmap();
                if ( null == v3f4 )
                    v3f4 = genBitmap(R.drawable.v3f4).getBitmap();
                if ( null == v3f5 )
                    v3f5 = genBitmap(R.drawable.v3f5).getBitmap();

                if ( null == v4f1 )
                    v4f1 = genBitmap(R.drawable.v4f1).getBitmap();
                if ( null == v4f2 )
                    v4f2 = genBitmap(R.drawable.v4f2).getBitmap();
                if ( null == v4f3 )
                    v4f3 = genBitmap(R.drawable.v4f3).getBitmap();
                if ( null == v4f4 )
                    v4f4 = genBitmap(R.drawable.v4f4).getBitmap();
                if ( null == v4f5 )
                    v4f5 = genBitmap(R.drawable.v4f5).getBitmap();

                if ( null == v5f1 )
                    v5f1 = genBitmap(R.drawable.v5f1).getBitmap();
                if ( null == v5f2 )
                    v5f2 = genBitmap(R.drawable.v5f2).getBitmap();
                if ( null == v5f3 )
                    v5f3 = genBitmap(R.drawable.v5f3).getBitmap();
                if ( null == v5f4 )
                    v5f4 = genBitmap(R.drawable.v5f4).getBitmap();
                if ( null == v5f5 )
                    v5f5 = genBitmap(R.drawable.v5f5).getBitmap();

                if ( null == v6f1 )
                    v6f1 = genBitmap(R.drawable.v6f1).getBitmap();
                if ( null == v6f2 )
                    v6f2 = genBitmap(R.drawable.v6f2).getBitmap();
                if ( null == v6f3 )
                    v6f3 = genBitmap(R.drawable.v6f3).getBitmap();
                if ( null == v6f4 )
                    v6f4 = genBitmap(R.drawable.v6f4).getBitmap();
                if ( null == v6f5 )
                    v6f5 = genBitmap(R.drawable.v6f5).getBitmap();

                // Tree 1 frames take mTree1Duration as it stands now, which the engine constructor
                // has already set from preferences.
                if ( null == tree1Frame1Square )
                    tree1Frame1Square = createTree1Object();
                if ( null == tree1Frame2Square )
                    tree1Frame2Square = createTree1Object();

                if ( null == tree2Frame1Square )
                    tree2Frame1Square = createAFrame(mTree2Width, mTree2Height, mTree2Duration);
                if ( null == tree2Frame2Square )
                    tree2Frame2Square = createAFrame(mTree2Width, mTree2Height, mTree2Duration);
                if ( null == tree2Frame3Square )
                    tree2Frame3Square = createAFrame(mTree2Width, mTree2Height, mTree2Duration);

                // The frames are added in numbered order, matching the bitmaps onSurfaceCreated
                // uploads into them.
                tree1Animation.add(tree1Frame1Square);
                tree1Animation.add(tree1Frame2Square);

                tree2Animation.add(tree2Frame1Square);
                tree2Animation.add(tree2Frame2Square);
                tree2Animation.add(tree2Frame3Square);

                // Santa's frames are 350 by 350 pixels and 250 ms each.
                if ( null == santaFrame1Square )
                    santaFrame1Square = createAFrame(mSantaWidth, mSantaHeight, mSantaDuration);
                if ( null == santaFrame2Square )
                    santaFrame2Square = createAFrame(mSantaWidth, mSantaHeight, mSantaDuration);
                if ( null == santaFrame3Square )
                    santaFrame3Square = createAFrame(mSantaWidth, mSantaHeight, mSantaDuration);
                if ( null == santaFrame4Square )
                    santaFrame4Square = createAFrame(mSantaWidth, mSantaHeight, mSantaDuration);

                santa.add(santaFrame1Square);
                santa.add(santaFrame2Square);
                santa.add(santaFrame3Square);
                santa.add(santaFrame4Square);

                // Villager frames are 128 by 128 pixels and 100 ms each. The villagers 2 to 6
                // blocks below repeat this with their own fields.
                if ( null == v1f1Square )
                    v1f1Square = createAFrame(mVillagerWidth, mVillagerHeight, mV1Duration);
                if ( null == v1f2Square )
                    v1f2Square = createAFrame(mVillagerWidth, mVillagerHeight, mV1Duration);
                if ( null == v1f3Square )
                    v1f3Square = createAFrame(mVillagerWidth, mVillagerHeight, mV1Duration);
                if ( null == v1f4Square )
                    v1f4Square = createAFrame(mVillagerWidth, mVillagerHeight, mV1Duration);
                if ( null == v1f5Square )
                    v1f5Square = createAFrame(mVillagerWidth, mVillagerHeight, mV1Duration);

                villager1.add(v1f1Square);
                villager1.add(v1f2Square);
                villager1.add(v1f3Square);
                villager1.add(v1f4Square);
                villager1.add(v1f5Square);

                if ( null == v2f1Square )
                    v2f1Square = createAFrame(mVillagerWidth, mVillagerHeight, mV2Duration);
                if ( null == v2f2Square )
                    v2f2Square = createAFrame(mVillagerWidth, mVillagerHeight, mV2Duration);
                if ( null == v2f3Square )
                    v2f3Square = createAFrame(mVillagerWidth, mVillagerHeight, mV2Duration);
                if ( null == v2f4Square )
                    v2f4Square = createAFrame(mVillagerWidth, mVillagerHeight, mV2Duration);
                if ( null == v2f5Square )
                    v2f5Square = createAFrame(mVillagerWidth, mVillagerHeight, mV2Duration);

                villager2.add(v2f1Square);
                villager2.add(v2f2Square);
                villager2.add(v2f3Square);
                villager2.add(v2f4Square);
                villager2.add(v2f5Square);

                if ( null == v3f1Square )
                    v3f1Square = createAFrame(mVillagerWidth, mVillagerHeight, mV3Duration);
                if ( null == v3f2Square )
                    v3f2Square = createAFrame(mVillagerWidth, mVillagerHeight, mV3Duration);
                if ( null == v3f3Square )
                    v3f3Square = createAFrame(mVillagerWidth, mVillagerHeight, mV3Duration);
                if ( null == v3f4Square )
                    v3f4Square = createAFrame(mVillagerWidth, mVillagerHeight, mV3Duration);
                if ( null == v3f5Square )
                    v3f5Square = createAFrame(mVillagerWidth, mVillagerHeight, mV3Duration);

                villager3.add(v3f1Square);
                villager3.add(v3f2Square);
                villager3.add(v3f3Square);
                villager3.add(v3f4Square);
                villager3.add(v3f5Square);

                if ( null == v4f1Square )
                    v4f1Square = createAFrame(mVillagerWidth, mVillagerHeight, mV4Duration);
                if ( null == v4f2Square )
                    v4f2Square = createAFrame(mVillagerWidth, mVillagerHeight, mV4Duration);
                if ( null == v4f3Square )
                    v4f3Square = createAFrame(mVillagerWidth, mVillagerHeight, mV4Duration);
                if ( null == v4f4Square )
                    v4f4Square = createAFrame(mVillagerWidth, mVillagerHeight, mV4Duration);
                if ( null == v4f5Square )
                    v4f5Square = createAFrame(mVillagerWidth, mVillagerHeight, mV4Duration);

                villager4.add(v4f1Square);
                villager4.add(v4f2Square);
                villager4.add(v4f3Square);
                villager4.add(v4f4Square);
                villager4.add(v4f5Square);

                if ( null == v5f1Square )
                    v5f1Square = createAFrame(mVillagerWidth, mVillagerHeight, mV5Duration);
                if ( null == v5f2Square )
                    v5f2Square = createAFrame(mVillagerWidth, mVillagerHeight, mV5Duration);
                if ( null == v5f3Square )
                    v5f3Square = createAFrame(mVillagerWidth, mVillagerHeight, mV5Duration);
                if ( null == v5f4Square )
                    v5f4Square = createAFrame(mVillagerWidth, mVillagerHeight, mV5Duration);
                if ( null == v5f5Square )
                    v5f5Square = createAFrame(mVillagerWidth, mVillagerHeight, mV5Duration);

                villager5.add(v5f1Square);
                villager5.add(v5f2Square);
                villager5.add(v5f3Square);
                villager5.add(v5f4Square);
                villager5.add(v5f5Square);

                if ( null == v6f1Square )
                    v6f1Square = createAFrame(mVillagerWidth, mVillagerHeight, mV6Duration);
                if ( null == v6f2Square )
                    v6f2Square = createAFrame(mVillagerWidth, mVillagerHeight, mV6Duration);
                if ( null == v6f3Square )
                    v6f3Square = createAFrame(mVillagerWidth, mVillagerHeight, mV6Duration);
                if ( null == v6f4Square )
                    v6f4Square = createAFrame(mVillagerWidth, mVillagerHeight, mV6Duration);
                if ( null == v6f5Square )
                    v6f5Square = createAFrame(mVillagerWidth, mVillagerHeight, mV6Duration);

                villager6.add(v6f1Square);
                villager6.add(v6f2Square);
                villager6.add(v6f3Square);
                villager6.add(v6f4Square);
                villager6.add(v6f5Square);
            }
        }
        
        /**
         * Per-frame step for santa. While Thinking it waits santaThinkDuration ms, then picks a
         * target past one side of the scene and starts walking. While Walking it stops within 50
         * pixels of the target x, otherwise it steps toward the target.
         */
        private void updateSanta(){
        	if ( santaState == VillagerState.Thinking ){
	        	if (santaThinkTime == null ){
	        		santaThinkTime = new Date();
	        	}
	        	// tempDate is one shared scratch Date, overwritten by every update method.
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - santaThinkTime.getTime()) >= santaThinkDuration){
	        		// Pick a new destination
	        		if ( santapx > mSceneWidth ){
		        		santaDestx = -500.0f;
		        		santaDesty = (float)Math.random() * 500.0f + 100.0f;
	        			
	        		} else {
	        			santaDestx = mSceneWidth + 256.0f;
		        		santaDesty = (float)Math.random() * 500.0f + 100.0f;
	        		}
	        		santaState = VillagerState.Walking;
	        		santa.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(santaDestx - santapx) < 50){ // Close enough
        			// Stopping the animation and zeroing the speed makes the next walk pick a
        			// fresh random speed.
        			santa.stop();
            		santavelocity = 0.0f; // We stop when we get there
        			santaState = VillagerState.Thinking;
        			santaThinkTime = new Date();
        			// Next wait is random, from 0 up to 10000 ms.
        			santaThinkDuration = (float)Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		// The first walking update only chooses the speed. Movement starts on the
            		// update after it.
            		if ( santavelocity == 0.0f ){
            			santavelocity = Math.random() * santavelfactor + 10.0f; // Pixels per update
            		} else {
	            		// Moves one speed-length step along the straight line to the target. For
	            		// example, from (0,0) to (1783,300) at speed 20, the angle is about 0.166
	            		// rad and the step is about 19.72 in x and 3.31 in y. Arrival checks x
	            		// only.
	            		double angle = Math.atan2(santaDesty - santapy, santaDestx - santapx);
	        			santapx += santavelocity * (float)Math.cos(angle);
	        			santapy += santavelocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }

        /**
         * Same wait and walk cycle as santa, but the target x is anywhere in the scene and target
         * y is 0 to 25. The speed is 1 to 4 pixels per update. Each step moves x by less than 4
         * pixels, so it cannot jump over the 10-pixel arrival window.
         */
        private void updateVillager1(){
        	if ( v1State == VillagerState.Thinking ){
	        	if (v1ThinkTime == null ){
	        		v1ThinkTime = new Date();
	        	}
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - v1ThinkTime.getTime()) >= v1ThinkDuration){
	        		// Pick a new destination
	        		v1Destx = (float)Math.random() * mSceneWidth;
	        		v1Desty = (float)Math.random() * 25f;
	        		v1State = VillagerState.Walking;
	        		villager1.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(v1Destx - v1px) < 5){ // Close enough
        			villager1.stop();
            		v1velocity = 0.0f; // We stop when we get there
        			v1State = VillagerState.Thinking;
        			v1ThinkTime = new Date();
        			v1ThinkDuration = (float)Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		if ( v1velocity == 0.0f ){
            			v1velocity = Math.random() * 3 + 1; // One to four pixels per update
            		} else {
	            		double angle = Math.atan2(v1Desty - v1py, v1Destx - v1px);
	        			v1px += v1velocity * (float)Math.cos(angle);
	        			v1py += v1velocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }
        
        /**
         * Same cycle as updateVillager1, applied to villager two's fields and animation.
         */
        private void updateVillager2(){
        	if ( v2State == VillagerState.Thinking ){
	        	if (v2ThinkTime == null ){
	        		v2ThinkTime = new Date();
	        	}
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - v2ThinkTime.getTime()) >= v2ThinkDuration){
	        		// Pick a new destination
	        		v2Destx = (float)Math.random() * mSceneWidth;
	        		v2Desty = (float)Math.random() * 25f;
	        		v2State = VillagerState.Walking;
	        		villager2.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(v2Destx - v2px) < 5){ // Close enough
        			villager2.stop();
            		v2velocity = 0.0f; // We stop when we get there
        			v2State = VillagerState.Thinking;
        			v2ThinkTime = new Date();
        			v2ThinkDuration = Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		if ( v2velocity == 0.0f ){
            			v2velocity = Math.random() * 3 + 1; // One to four pixels per update
            		} else {
	            		double angle = Math.atan2(v2Desty - v2py, v2Destx - v2px);
	        			v2px += v2velocity * (float)Math.cos(angle);
	        			v2py += v2velocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }

        /**
         * Same cycle as updateVillager1, applied to villager three's fields and animation.
         */
        private void updateVillager3(){
        	if ( v3State == VillagerState.Thinking ){
	        	if (v3ThinkTime == null ){
	        		v3ThinkTime = new Date();
	        	}
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - v3ThinkTime.getTime()) >= v3ThinkDuration){
	        		// Pick a new destination
	        		v3Destx = (float)Math.random() * mSceneWidth;
	        		v3Desty = (float)Math.random() * 25f;
	        		v3State = VillagerState.Walking;
	        		villager3.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(v3Destx - v3px) < 5){ // Close enough
        			villager3.stop();
            		v3velocity = 0.0f; // We stop when we get there
        			v3State = VillagerState.Thinking;
        			v3ThinkTime = new Date();
        			v3ThinkDuration = Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		if ( v3velocity == 0.0f ){
            			v3velocity = Math.random() * 3 + 1; // One to four pixels per update
            		} else {
	            		double angle = Math.atan2(v3Desty - v3py, v3Destx - v3px);
	        			v3px += v3velocity * (float)Math.cos(angle);
	        			v3py += v3velocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }

        /**
         * Same cycle as updateVillager1, applied to villager four's fields and animation.
         */
        private void updateVillager4(){
        	if ( v4State == VillagerState.Thinking ){
	        	if (v4ThinkTime == null ){
	        		v4ThinkTime = new Date();
	        	}
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - v4ThinkTime.getTime()) >= v4ThinkDuration){
	        		// Pick a new destination
	        		v4Destx = (float)Math.random() * mSceneWidth;
	        		v4Desty = (float)Math.random() * 25f;
	        		v4State = VillagerState.Walking;
	        		villager4.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(v4Destx - v4px) < 5){ // Close enough
        			villager4.stop();
            		v4velocity = 0.0f; // We stop when we get there
        			v4State = VillagerState.Thinking;
        			v4ThinkTime = new Date();
        			v4ThinkDuration = Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		if ( v4velocity == 0.0f ){
            			v4velocity = Math.random() * 3 + 1; // One to four pixels per update
            		} else {
	            		double angle = Math.atan2(v4Desty - v4py, v4Destx - v4px);
	        			v4px += v4velocity * (float)Math.cos(angle);
	        			v4py += v4velocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }

        /**
         * Same cycle as updateVillager1, applied to villager five's fields and animation.
         */
        private void updateVillager5(){
        	if ( v5State == VillagerState.Thinking ){
	        	if (v5ThinkTime == null ){
	        		v5ThinkTime = new Date();
	        	}
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - v5ThinkTime.getTime()) >= v5ThinkDuration){
	        		// Pick a new destination
	        		v5Destx = (float)Math.random() * mSceneWidth;
	        		v5Desty = (float)Math.random() * 25f;
	        		v5State = VillagerState.Walking;
	        		villager5.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(v5Destx - v5px) < 5){ // Close enough
        			villager5.stop();
            		v5velocity = 0.0f; // We stop when we get there
        			v5State = VillagerState.Thinking;
        			v5ThinkTime = new Date();
        			v5ThinkDuration = Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		if ( v5velocity == 0.0f ){
            			v5velocity = Math.random() * 3 + 1; // One to four pixels per update
            		} else {
	            		double angle = Math.atan2(v5Desty - v5py, v5Destx - v5px);
	        			v5px += v5velocity * (float)Math.cos(angle);
	        			v5py += v5velocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }

        /**
         * Same cycle as updateVillager1, with one difference: villager six picks its speed when it
         * starts walking, so it moves on its first walking update.
         */
        private void updateVillager6(){
        	if ( v6State == VillagerState.Thinking ){
	        	if (v6ThinkTime == null ){
	        		v6ThinkTime = new Date();
	        	}
	        	tempDate = new Date();
	        	if ((tempDate.getTime() - v6ThinkTime.getTime()) >= v6ThinkDuration){
	        		// Pick a new destination
	        		v6Destx = (float)Math.random() * mSceneWidth;
	        		v6Desty = (float)Math.random() * 25f;
            		v6velocity = Math.random() * 3 + 1; // One to four pixels per update
	        		v6State = VillagerState.Walking;
	        		villager6.start();
	        	}
        	} else {
        		// We are walking.  Stop thinking if we are close to the destination
        		if ( Math.abs(v6Destx - v6px) < 5){ // Close enough
        			villager6.stop();
            		v6velocity = 0.0f; // We stop when we get there
        			v6State = VillagerState.Thinking;
        			v6ThinkTime = new Date();
        			v6ThinkDuration = Math.random() * 10000.0f; // Stand around for up to ten seconds.
        		} else { // We keep on walking - until the next door.
            		if ( v6velocity == 0.0f ){
            			v6velocity = Math.random() * 3 + 1; // One to four pixels per update
            		} else {
	            		double angle = Math.atan2(v6Desty - v6py, v6Destx - v6px);
	        			v6px += v6velocity * (float)Math.cos(angle);
	        			v6py += v6velocity * (float)Math.sin(angle);
            		}
        		}
        	}
        }

        /**
         * Runs once per frame before drawing. It moves the walkers, then spawns and drops snow,
         * then stores this frame's time for the next elapsed-time calculation.
         */
        private void updatePhysics() {
            // thisTime is read before lastTime is filled in. On the first call the elapsed time is
            // therefore zero or a few ms below zero.
            long thisTime = System.currentTimeMillis();
            
            if (lastTime == 0){
                lastTime = System.currentTimeMillis();
            	
            }
            
            endTime = System.currentTimeMillis();
            
            updateVillager1();
            updateVillager2();
            updateVillager3();
            updateVillager4();
            updateVillager5();
            updateVillager6();
            updateSanta();
            
            // Any exception while spawning or moving flakes is logged and the frame continues.
            // lastTime is still advanced afterwards.
            try{
                if ( null != snowFlakes ){
                    // Now and then drop a new snow flake, then move the falling ones

                    if ( Math.random() < 0.1 ){
                    	if ( snowFlakesInPlay < numSnowFlakes ){
                            // snowType is 0 to 9. It selects both the bitmap here and the GL quad
                            // in drawFrame, and both arrays hold ten entries.
                            int snowType = (int)Math.floor(Math.random() * 10);
                            // x lies in the right nine tenths of the scene: 152.7 to 1527 pixels
                            // for the default width.
                            float positionX =  (float)(Math.random() * (mSceneWidth*0.9f) + mSceneWidth*0.1f);
                            float positionY = 0;
                            // Angle in degrees, later passed to glRotatef.
                            float angle = (float)(Math.random() * 360.0f);
                        	Bitmap flakeBitmap = snowImages[snowType].getBitmap();
                        	
                        	// findASpot returns a free or recycled slot below numSnowFlakes, or 0
                        	// when none is found.
                        	openIndex = findASpot();
                        	
                        	// An empty slot gets a new SnowFlake. An existing object is reused
                        	// with every field overwritten.
                        	if ( snowFlakes[openIndex] == null  ){
                        		SnowFlake newFlake = new SnowFlake();
                        		newFlake.bm = flakeBitmap;
                        		newFlake.angle = angle;
                        		newFlake.snowType = snowType;
                        		newFlake.positionX = positionX;
                        		newFlake.positionY = positionY;
                        		newFlake.velocityX = 0;
                        		// The speed factor is 0.02 to 0.06 pixels per ms before mSpeed. At
                        		// 0.04 with mSpeed 2, a flake falls 0.08 pixels per ms and crosses
                        		// 928 pixels in about 11.6 s.
                        		newFlake.velocityY = ((float)Math.random() * 2.0f + 1.0f) / 50.0f;
                        		newFlake.markedForRecycle = false;

                        		snowFlakes[openIndex] = newFlake;
                                snowFlakesInPlay++;

                        	} else {
                        		snowFlakes[openIndex].bm = flakeBitmap;
                        		snowFlakes[openIndex].angle = angle;
                        		snowFlakes[openIndex].snowType = snowType;
                        		snowFlakes[openIndex].positionX = positionX;
                        		snowFlakes[openIndex].positionY = positionY;
                        		snowFlakes[openIndex].velocityX = 0;
                        		snowFlakes[openIndex].velocityY = ((float)Math.random() * 2.0f + 1.0f) / 50.0f;
                        		snowFlakes[openIndex].markedForRecycle = false;

                                snowFlakesInPlay++;
                        	}
                    	}
                    }
                    
                    // The scratch values are reset once per frame. The acceleration stays 0 for
                    // the whole loop.
                    upd_yAcceleration = 0;
                    upd_xAcceleration = 0;
                    upd_yVelocity = 0;
                    upd_xVelocity = 0;
                    upd_yPosition = 0;
                    upd_xPosition = 0;
                    
                    // Every slot, so flakes above a lowered snow count still fall and are recycled.
                    for( int i = 0; i < snowFlakes.length; i++)
                    {
                        // Empty and recycled slots are skipped, so a flake is recycled at most
                        // once per life.
                        if ( snowFlakes[i] != null && !snowFlakes[i].markedForRecycle){
                        	
                        	upd_yVelocity =  snowFlakes[i].velocityY + upd_yAcceleration;
                        	upd_xVelocity =  0;
                        	// For example, a velocity of 0.04 with mSpeed 2 over 16 ms adds 1.28
                        	// pixels.
                        	upd_yPosition = snowFlakes[i].positionY + upd_yVelocity * mSpeed * (thisTime - lastTime);
                        	
                        	snowFlakes[i].positionY = (float)upd_yPosition;
	                        	snowFlakes[i].velocityX = (float)upd_xVelocity;
	                        	snowFlakes[i].velocityY = (float)upd_yVelocity;

	                        	// positionY grows downward from the top, because drawFrame flips
	                        	// it. Past mHeight + 128, the flake is more than 128 pixels below
	                        	// the bottom and its slot is freed.
	                        	if ( upd_yPosition  > mHeight + 128){
	                                recycleSnowFlake(i);
	                            } else if ( upd_xPosition < (-128)) {
	                                recycleSnowFlake(i);
	                            } else if ( upd_xPosition > (mWidth + 128)) {
	                                recycleSnowFlake(i);
	                            }
                        }
                    }

                } else {
                	// The first frame only allocates the slots, so snow starts falling from the
                	// second frame.
                	initSnowArray();
                }
            } catch ( Exception e ){
                Log.e(TAG, "snow update failed", e);
            }
            

            // Stored even after an exception, so the next frame does not count the failed frame's
            // time twice.
            lastTime = thisTime;
            
        }
        private Date tempDate = null;
        
        
        /**
         * Empties the old slots, allocates a new array of MAXSNOWFLAKES slots and resets the live
         * count to zero.
         */
        private void initSnowArray(){
                Log.d(TAG, "numSnowFlakes:" + numSnowFlakes);
                
                if( null != snowFlakes ){
                	for (int i = 0; i < snowFlakes.length ; i++){
                		snowFlakes[i] = null;
                	}
                }
                snowFlakes = new SnowFlake[MAXSNOWFLAKES];
                snowFlakesInPlay = 0;
 
        }
        
        

        /**
         * After release these getters return null, because release nulls every animation.
         */
        public FrameAnimation getSanta(){
            return santa;
        }
        
        public FrameAnimation getVillager1(){
            return villager1;
        }

        public FrameAnimation getVillager2(){
            return villager2;
        }

        public FrameAnimation getVillager3(){
            return villager3;
        }

        public FrameAnimation getVillager4(){
            return villager4;
        }

        public FrameAnimation getVillager5(){
            return villager5;
        }

        public FrameAnimation getVillager6(){
            return villager6;
        }

        // ========================= End ANIME ========================================
        
        private Square createBackgroundObject() {

            // Scene-sized quad with its bottom-left corner at the origin. The vertex at full
            // height gets texture v 0 and the one at y 0 gets v 1. Indices 0,1,2 and 0,2,3 form
            // its two triangles.
            int imageWidth = mSceneWidth;
            int imageHeight = mSceneHeight;

            float vertices[] = {
            		0, imageHeight, 0.0f,  
            		0, 0, 0.0f, 
            		imageWidth, 0, 0.0f, 
            		imageWidth, imageHeight, 0.0f 
            };

            float texture[] = { 0.0f, 0.0f,
                    0.0f, 1,
                    1, 1,
                    1, 0.0f
                    };
                    
            short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
            return new Square(vertices, texture, indices);
        }

        // IMPORTANT - The size here has to be the actual tree size,
        //  it is to be positioned in the larger background by percentage, so we do not 
        //  have to "manually" align the tree, just by percentage
        private Frame createTree1Object() {

            // Builds the same quad as createAFrame(mTree1Width, mTree1Height, mTree1Duration).
            float imageWidth = mTree1Width;
            float imageHeight = mTree1Height;

            float vertices[] = {
                    0, imageHeight, 0.0f,  
                    0, 0, 0.0f, 
                    imageWidth, 0, 0.0f, 
                    imageWidth, imageHeight, 0.0f 
            };

            float texture[] = { 0.0f, 0.0f,
                    0.0f, 1,
                    1, 1,
                    1, 0.0f
                    };
                    
            short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
            return new Frame(vertices, texture, indices, mTree1Duration);
        }
        
        /**
         * Quad anchored at its bottom-left corner, so a glTranslatef in drawFrame places that
         * corner.
         */
        private Frame createAFrame(float width, float height, long duration){

            float vertices[] = {
                    0, height, 0.0f,  
                    0, 0, 0.0f, 
                    width, 0, 0.0f, 
                    width, height, 0.0f 
            };

            float texture[] = { 
            		0.0f, 0.0f,
                    0.0f, 1,
                    1, 1,
                    1, 0.0f
                    };
                    
            short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };
            return new Frame(vertices, texture, indices, duration);
        }

        /**
         * Builds one quad per flake image, centred on the origin so drawFrame's rotation and scale
         * act about the flake's centre. Each quad's texture is uploaded at once, so gl must be
         * current. Integer halves mean a 33-pixel image spans -16 to 16.
         */
        private Square[] createSnowFlakeObjects(Square[] flakes , GL10 gl) {

            for (int i = 0 ; i < snowImages.length ; i++){
            	int imageHeight =  snowImages[i].getBitmap().getHeight();
            	int imageWidth = snowImages[i].getBitmap().getWidth();
	            float vertices[] = {
	                    -imageWidth/2, imageHeight/2, 0.0f,  //Bottom Left
	                    -imageWidth/2, -imageHeight/2, 0.0f, //Top Left 
	                    imageWidth/2, -imageHeight/2, 0.0f, //Top Right 
	                    imageWidth/2, imageHeight/2, 0.0f // Bottom Right
	            };
	
	            float texture[] = {    
	            		 0.0f, 0.0f,
	                    0.0f, 1,
	                    1, 1,
	                    1,  0.0f };
	                    
	            short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };

	            flakes[i] = new Square(vertices, texture, indices);
	            flakes[i].loadGLTexture(gl,snowImages[i].getBitmap());
            }
            return flakes;
        }

        /**
         * The array order fixes which image each snowType from 0 to 9 selects.
         */
        private BitmapDrawable[] initSnowFlakeImages(){
        	BitmapDrawable bmp[] = {
        			genBitmap(R.drawable.snowflake1),
        			genBitmap(R.drawable.snowflake2),
        			genBitmap(R.drawable.snowflake3),
        			genBitmap(R.drawable.snowflake4),
        			genBitmap(R.drawable.snowflake5),
        			genBitmap(R.drawable.snowflake6),
        			genBitmap(R.drawable.snowflake7),
        			genBitmap(R.drawable.snowflake8),
        			genBitmap(R.drawable.snowflake9),
        			genBitmap(R.drawable.snowflake10)
        	};
        	
        	return bmp;
        }
      

        
        /**
         * Three slots, with only 0 (sky) and 1 (village) filled. onSurfaceCreated reads just those
         * two.
         */
        private BitmapDrawable[] initBackgrounds(){
        	BitmapDrawable bmp[] = new BitmapDrawable[3];
        	
        	bmp[0] = genBitmap(R.drawable.backgroundpngscaled);
        	bmp[1] = genBitmap(R.drawable.villagepngscaled);
        	return bmp;
        }
        
        private void initForeGroundObjects(){
        	tree1Frame1 = genBitmap(R.drawable.tree1frame1pngscaled).getBitmap();
        	tree1Frame2 = genBitmap(R.drawable.tree1frame2pngscaled).getBitmap();

        	tree2Frame1 = genBitmap(R.drawable.tree2frame1pngscaled).getBitmap();
        	tree2Frame2 = genBitmap(R.drawable.tree2frame2pngscaled).getBitmap();
        	tree2Frame3 = genBitmap(R.drawable.tree2frame3pngscaled).getBitmap();
        }

        private void initSnowMan(){
        	snowMan = genBitmap(R.drawable.snowmanscaled).getBitmap();
        }
        
        /**
         * Opens a raw resource, decodes it and closes the stream in finally, so the stream is
         * closed even when decoding throws. Errors on close are ignored.
         */
        private BitmapDrawable genBitmap(int resourceID){
	        InputStream is = getResources().openRawResource(resourceID);
	        Bitmap bitmap;
	        try {
	            bitmap = BitmapFactory.decodeStream(is);
	        } finally {
	            try {
	                is.close();
	            } catch(IOException e) {
	                // Ignore.
	            }
	        }

	        return new BitmapDrawable(bitmap);
        }
        
        /**
         * Same decode as the resource version, but this method closes the stream the caller passed
         * in.
         */
        private BitmapDrawable genBitmap(InputStream is) {
	        Bitmap bitmap;
	        try {
	            bitmap = BitmapFactory.decodeStream(is);
	        } finally {
	            try {
	                is.close();
	            } catch(IOException e) {
	                // Ignore.
	            }
	        }

	        return new BitmapDrawable(bitmap);
        }

        /**
         * Like createAFrame, but it returns a plain Square with no duration. It is used for the
         * snowman.
         */
        private Square createASquare(float width, float height) {
            float vertices[] = {
                    0, height, 0.0f,  
                    0, 0, 0.0f, 
                    width, 0, 0.0f, 
                    width, height, 0.0f 
            };

            float texture[] = {    
            		0.0f, 0.0f,
                    0.0f, 1,
                    1, 1,
                    1, 0.0f };

            short[] indices = new short[] { 0, 1, 2, 0, 2, 3 };

            return new Square(vertices, texture, indices);
        }
        
        /**
         * Frees GL textures through the handle saved by onSurfaceCreated. It clears and nulls the
         * animations, then every quad and frame, then the flake quads, leaving this renderer with
         * no drawable objects.
         */
        public void release(){

        	if ( old_gl != null){
        		
        		if ( null != tree1Animation )
        			tree1Animation.clearFrames();

        		if ( null != tree2Animation )
        			tree2Animation.clearFrames();
        		
        		if ( null != santa )
        			santa.clearFrames();

        		if ( null != villager1 )
        			villager1.clearFrames();

        		if ( null != villager2 )
        			villager2.clearFrames();
        		
        		if ( null != villager3 )
        			villager3.clearFrames();

        		if ( null != villager4 )
        			villager4.clearFrames();

        		if ( null != villager5 )
        			villager5.clearFrames();
        		
        		if ( null != villager6 )
        			villager6.clearFrames();

        		// With these null, the preference handler's null checks skip them and the getters
        		// return null.
        		tree1Animation = null;
        		tree2Animation = null;
        		santa = null;
        		villager1 = null;
        		villager2 = null;
        		villager3 = null;
        		villager4 = null;
        		villager5 = null;
        		villager6 = null;

        		// Plain Squares free their textures with destroyTexturePointers, and Frames with
        		// dispose. Both use the saved handle.
        		if ( null != mainSquare )
        			mainSquare.destroyTexturePointers(old_gl);
        		
        		if ( null != backSquare )
        			backSquare.destroyTexturePointers(old_gl);
        		
        		if ( null != snowManSquare )
        			snowManSquare.destroyTexturePointers(old_gl);

        		mainSquare = null;
        		backSquare = null;
        		snowManSquare = null;
        		
        		if ( null != tree1Frame1Square )
        			tree1Frame1Square.dispose(old_gl);
        		if (null != tree1Frame2Square)
        			tree1Frame2Square.dispose(old_gl);
        		tree1Frame1Square = null;
        		tree1Frame2Square = null;
        		
                if (null != tree2Frame1Square)
                    tree2Frame1Square.dispose(old_gl);
                if (null != tree2Frame2Square)
                    tree2Frame2Square.dispose(old_gl);
                if ( null != tree2Frame3)
                    tree2Frame3Square.dispose(old_gl);

                if (null != santaFrame1Square)
                	santaFrame1Square.dispose(old_gl);
                if (null != santaFrame2Square)
                	santaFrame2Square.dispose(old_gl);
                if (null != santaFrame3Square)
                	santaFrame3Square.dispose(old_gl);
                if (null != santaFrame4Square)
                	santaFrame4Square.dispose(old_gl);
                
                if (null != v1f1Square)
                    v1f1Square.dispose(old_gl);
                if (null != v1f2Square)
                    v1f2Square.dispose(old_gl);
                if (null != v1f3Square)
                    v1f3Square.dispose(old_gl);
                if (null != v1f4Square)
                    v1f4Square.dispose(old_gl);
                if (null != v1f5Square)
                    v1f5Square.dispose(old_gl);

                if (null != v2f1Square)
                    v2f1Square.dispose(old_gl);
                if (null != v2f2Square)
                    v2f2Square.dispose(old_gl);
                if (null != v2f3Square)
                    v2f3Square.dispose(old_gl);
                if (null != v2f4Square)
                    v2f4Square.dispose(old_gl);
                if (null != v2f5Square)
                    v2f5Square.dispose(old_gl);

                if (null != v3f1Square)
                    v3f1Square.dispose(old_gl);
                if (null != v3f2Square)
                    v3f2Square.dispose(old_gl);
                if (null != v3f3Square)
                    v3f3Square.dispose(old_gl);
                if (null != v3f4Square)
                    v3f4Square.dispose(old_gl);
                if (null != v3f5Square)
                    v3f5Square.dispose(old_gl);

                if (null != v4f1Square)
                    v4f1Square.dispose(old_gl);
                if (null != v4f2Square)
                    v4f2Square.dispose(old_gl);
                if (null != v4f3Square)
                    v4f3Square.dispose(old_gl);
                if (null != v4f4Square)
                    v4f4Square.dispose(old_gl);
                if (null != v4f5Square)
                    v4f5Square.dispose(old_gl);

                if (null != v5f1Square)
                    v5f1Square.dispose(old_gl);
                if (null != v5f2Square)
                    v5f2Square.dispose(old_gl);
                if (null != v5f3Square)
                    v5f3Square.dispose(old_gl);
                if (null != v5f4Square)
                    v5f4Square.dispose(old_gl);
                if (null != v5f5Square)
                    v5f5Square.dispose(old_gl);

                if (null != v6f1Square)
                    v6f1Square.dispose(old_gl);
                if (null != v6f2Square)
                    v6f2Square.dispose(old_gl);
                if (null != v6f3Square)
                    v6f3Square.dispose(old_gl);
                if (null != v6f4Square)
                    v6f4Square.dispose(old_gl);
                if (null != v6f5Square)
                    v6f5Square.dispose(old_gl);

                tree2Frame1Square = null;
                tree2Frame2Square = null;
                tree2Frame3Square = null;
                santaFrame1Square = null;
                santaFrame2Square = null;
                santaFrame3Square = null;
                santaFrame4Square = null;
                v1f1Square = null;
                v1f2Square = null;
                v1f3Square = null;
                v1f4Square = null;
                v1f5Square = null;
                v2f1Square = null;
                v2f2Square = null;
                v2f3Square = null;
                v2f4Square = null;
                v2f5Square = null;
                v3f1Square = null;
                v3f2Square = null;
                v3f3Square = null;
                v3f4Square = null;
                v3f5Square = null;
                v4f1Square = null;
                v4f2Square = null;
                v4f3Square = null;
                v4f4Square = null;
                v4f5Square = null;
                v5f1Square = null;
                v5f2Square = null;
                v5f3Square = null;
                v5f4Square = null;
                v5f5Square = null;
                v6f1Square = null;
                v6f2Square = null;
                v6f3Square = null;
                v6f4Square = null;
                v6f5Square = null;
                
                // Each flake quad frees its texture and its slot is emptied. The array itself is
                // then dropped, so onSurfaceCreated would rebuild it.
                if (null != flakes)
                {
                    for (int i = 0; i < flakes.length; i++)
                    {
                        if ( null != flakes[i] )
                            flakes[i].destroyTexturePointers(old_gl);
                        flakes[i] = null;
                    }
                }
                
                flakes = null;

        	}
        	
        }
        
        /**
         * Ten GL flake quads indexed by snowType, created in onSurfaceCreated.
         */
        private Square[] flakes = null;
        
        /**
         * Builds the flake quads if they are missing. The first time, it also sets GL state,
         * uploads every texture and starts every animation. After that, mInitFlag makes later
         * calls skip the whole setup block.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            Log.d(TAG, "My.onSurfaceCreated()");
            
           if ( null == flakes ){
            	flakes = new Square[10];
            	createSnowFlakeObjects(flakes,gl);
            }

            if (!mInitFlag) {
                // called when view created

                gl.glShadeModel(GL10.GL_SMOOTH); 
                // Depth test is switched on and then off, so it ends disabled. Layers then overlap
                // purely by the order drawFrame draws them.
                gl.glClearDepthf(1.0f);
                gl.glEnable(GL10.GL_DEPTH_TEST);
                gl.glDisable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
                // Source-alpha blending lets transparent areas of each image show the layers drawn
                // before it.
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glEnable(GL10.GL_BLEND);
                
                /* Good point to do this for all these objects */
                if ( null != mainSquare ){
                	// The village image (index 1) goes on mainSquare and the sky (index 0) on
                	// backSquare.
                	mainSquare.loadGLTexture(gl,backgrounds[1].getBitmap());
                }

                if ( null != backSquare ){
                	backSquare.loadGLTexture(gl,backgrounds[0].getBitmap());
                }

                if ( null != tree1Frame1Square)
                	tree1Frame1Square.loadGLTexture(gl, tree1Frame1);
                if (null != tree1Frame2Square)
                	tree1Frame2Square.loadGLTexture(gl, tree1Frame2);
                // Trees animate from the start and are never stopped in the shown code.
                if ( tree1Animation.getAnimationState() != AnimationState.RUNNING){
                	tree1Animation.start();
                }

                if (null != tree2Frame1Square)
                    tree2Frame1Square.loadGLTexture(gl, tree2Frame1);
                if ( null != tree2Frame2Square )
                    tree2Frame2Square.loadGLTexture(gl, tree2Frame2);
                if ( null != tree2Frame3Square )
                    tree2Frame3Square.loadGLTexture(gl, tree2Frame3);
                if ( tree2Animation.getAnimationState() != AnimationState.RUNNING){
                	tree2Animation.start();
                }
                
                if ( null != snowManSquare){
                    snowManSquare.loadGLTexture(gl, snowMan);
                }
                
                if (null != santaFrame1Square)
                	santaFrame1Square.loadGLTexture(gl, santaFrame1);
                if (null != santaFrame2Square)
                	santaFrame2Square.loadGLTexture(gl, santaFrame2);
                if (null != santaFrame3Square)
                	santaFrame3Square.loadGLTexture(gl, santaFrame3);
                if (null != santaFrame4Square)
                	santaFrame4Square.loadGLTexture(gl, santaFrame4);
                

                if (null != v1f1Square)
                    v1f1Square.loadGLTexture(gl, v1f1);
                if (null != v1f2Square)
                    v1f2Square.loadGLTexture(gl, v1f2);
                if (null != v1f3Square)
                    v1f3Square.loadGLTexture(gl, v1f3);
                if (null != v1f4Square)
                    v1f4Square.loadGLTexture(gl, v1f4);
                if (null != v1f5Square)
                    v1f5Square.loadGLTexture(gl, v1f5);

                if (null != v2f1Square)
                    v2f1Square.loadGLTexture(gl, v2f1);
                if (null != v2f2Square)
                    v2f2Square.loadGLTexture(gl, v2f2);
                if (null != v2f3Square)
                    v2f3Square.loadGLTexture(gl, v2f3);
                if (null != v2f4Square)
                    v2f4Square.loadGLTexture(gl, v2f4);
                if (null != v2f5Square)
                    v2f5Square.loadGLTexture(gl, v2f5);

                if (null != v3f1Square)
                    v3f1Square.loadGLTexture(gl, v3f1);
                if (null != v3f2Square)
                    v3f2Square.loadGLTexture(gl, v3f2);
                if (null != v3f3Square)
                    v3f3Square.loadGLTexture(gl, v3f3);
                if (null != v3f4Square)
                    v3f4Square.loadGLTexture(gl, v3f4);
                if (null != v3f5Square)
                    v3f5Square.loadGLTexture(gl, v3f5);

                if (null != v4f1Square)
                    v4f1Square.loadGLTexture(gl, v4f1);
                if (null != v4f2Square)
                    v4f2Square.loadGLTexture(gl, v4f2);
                if (null != v4f3Square)
                    v4f3Square.loadGLTexture(gl, v4f3);
                if (null != v4f4Square)
                    v4f4Square.loadGLTexture(gl, v4f4);
                if (null != v4f5Square)
                    v4f5Square.loadGLTexture(gl, v4f5);

                if (null != v5f1Square)
                    v5f1Square.loadGLTexture(gl, v5f1);
                if (null != v5f2Square)
                    v5f2Square.loadGLTexture(gl, v5f2);
                if (null != v5f3Square)
                    v5f3Square.loadGLTexture(gl, v5f3);
                if (null != v5f4Square)
                    v5f4Square.loadGLTexture(gl, v5f4);
                if (null != v5f5Square)
                    v5f5Square.loadGLTexture(gl, v5f5);

                if (null != v6f1Square)
                    v6f1Square.loadGLTexture(gl, v6f1);
                if (null != v6f2Square)
                    v6f2Square.loadGLTexture(gl, v6f2);
                if (null != v6f3Square)
                    v6f3Square.loadGLTexture(gl, v6f3);
                if (null != v6f4Square)
                    v6f4Square.loadGLTexture(gl, v6f4);
                if (null != v6f5Square)
                    v6f5Square.loadGLTexture(gl, v6f5);

                // Santa and the villagers also start animating here, even though they begin in
                // Thinking. Their update methods stop the animation when a walker arrives and
                // restart it when it sets off.
                if ( santa.getAnimationState() != AnimationState.RUNNING){
                	santa.start();
                }

                if ( villager1.getAnimationState() != AnimationState.RUNNING){
                	villager1.start();
                }
                
                if ( villager2.getAnimationState() != AnimationState.RUNNING){
                	villager2.start();
                }
                
                if ( villager3.getAnimationState() != AnimationState.RUNNING){
                	villager3.start();
                }

                if ( villager4.getAnimationState() != AnimationState.RUNNING){
                	villager4.start();
                }
                
                if ( villager4.getAnimationState() != AnimationState.RUNNING){
                	villager4.start();
                }
                
                if ( villager5.getAnimationState() != AnimationState.RUNNING){
                	villager5.start();
                }

                if ( villager6.getAnimationState() != AnimationState.RUNNING){
                	villager6.start();
                }

                
                createSnowFlakeObjects(flakes,gl);
                
                // These are set last, so release stays a no-op until textures really exist on this
                // handle.
                mInitFlag = true; 
                old_gl = gl;
            }
        }

        public void onDrawFrame(GL10 gl) {

            // Updating first also creates the flake slot array on the very first frame, which
            // drawFrame indexes without checking it for null.
            updatePhysics();
            drawFrame(gl);
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {

            Log.d(TAG, "My.onSurfaceChanged()");

            gl.glViewport(0, 0, width, height);

            // make adjustments for screen ratio
            gl.glMatrixMode(GL10.GL_PROJECTION); // select The Projection Matrix
            gl.glLoadIdentity(); // reset the projection matrix
            // Orthographic projection with one unit per pixel, the origin at the bottom-left and y
            // pointing up.
            gl.glOrthof(0, width, 0, height, -1.0f, 1.0f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);

            gl.glLoadIdentity(); // reset the modelview mode
            // Stored size changes only when the width changes. Rotating 480x800 to 800x480 updates
            // both values, but a change in height alone keeps the old mHeight.
            if ( mWidth != width ){
            	mWidth = width;
            	mHeight = height;
            }
        }

        /**
         * Scans slots below numSnowFlakes for the first empty or recycled one. When all are live
         * it returns 0, and the caller then overwrites that flake.
         */
        private int findASpot(){
        	
        	for (int i = 0; i < numSnowFlakes ; i++){
        		if ( snowFlakes[i] == null  || snowFlakes[i].markedForRecycle ) {
        			return i;
        		}
        	}
        	// No free spot - reuse the first one
        	return 0;

        }

        /**
         * Keeps the object for reuse and only marks it, decrementing the live count. An empty slot
         * is ignored.
         */
        private void recycleSnowFlake(int index){
        	if ( snowFlakes[index] !=null ){
        		snowFlakes[index].markedForRecycle = true;
        		snowFlakesInPlay--;
        	}
        }
        
        /**
         * Draws the layers back to front: sky, santa, village, villagers, tree 2, tree 1, snowman,
         * flakes. Each starts from the identity matrix, so one layer's transforms cannot leak into
         * the next.
         */
        private void drawFrame(GL10 gl) {

            // The clear uses the colour set on the previous frame, because glClearColor is called
            // after it. The first frame clears with GL's default colour.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();

            // the background color
            gl.glClearColor(Color.red(backgroundColor)/255.0f, Color.green(backgroundColor)/255.0f, Color.blue(backgroundColor)/255.0f, 0.5f);

            gl.glLoadIdentity();

            // Background (sky)
            drawFrame_toTran = mOffset * backgroundScaleFactor; 
            // The sky moves by half the offset. For example, an offset of -1047 places it at
            // -523.5.
            gl.glTranslatef(drawFrame_toTran, 0.0f, 0.0f);
            backSquare.draw(gl);

            // Santa
            gl.glLoadIdentity();
            // When the target lies to the left, the sprite is mirrored with a negative x scale.
            // Adding santa's width keeps the flipped image covering the same span. Santa uses the
            // sky's parallax factor.
            if ( santaDestx < santapx ){
	            gl.glTranslatef((float) santapx + mSantaWidth + mOffset * backgroundScaleFactor, (float) santapy , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) santapx  + mOffset * backgroundScaleFactor, (float) santapy , 0.0f);
            }	            
            
            santa.draw(gl);
            
            // Village
            drawFrame_toTran = mOffset * villageScaleFactor; 
            gl.glLoadIdentity();
            // The village uses the full offset, so it scrolls twice as fast as the sky behind it.
            gl.glTranslatef(drawFrame_toTran, 0.0f, 0.0f);
            mainSquare.draw(gl);
            
            gl.glLoadIdentity();
            // Villagers use the same mirroring as santa, with the village's parallax factor and
            // the villager width. Their y of 0 to 25 keeps them near the bottom edge.
            if ( v1Destx < v1px ){
	            gl.glTranslatef((float) v1px + mVillagerWidth + mOffset * villageScaleFactor, (float) v1py , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) v1px  + mOffset * villageScaleFactor, (float) v1py , 0.0f);            	
            }
            villager1.draw(gl);

            gl.glLoadIdentity();
            if ( v2Destx < v2px ){
	            gl.glTranslatef((float) v2px + mVillagerWidth  + mOffset * villageScaleFactor, (float) v2py , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) v2px  + mOffset * villageScaleFactor, (float) v2py , 0.0f);            	
            }
            villager2.draw(gl);

            gl.glLoadIdentity();
            if ( v3Destx < v3px ){
	            gl.glTranslatef((float) v3px + mVillagerWidth + mOffset * villageScaleFactor, (float) v3py , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) v3px  + mOffset * villageScaleFactor, (float) v3py , 0.0f);            	
            }
            villager3.draw(gl);

            gl.glLoadIdentity();
            if ( v4Destx < v4px ){
	            gl.glTranslatef((float) v4px + mVillagerWidth + mOffset * villageScaleFactor, (float) v4py , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) v4px  + mOffset * villageScaleFactor, (float) v4py , 0.0f);            	
            }
            villager4.draw(gl);

            gl.glLoadIdentity();
            if ( v5Destx < v5px ){
	            gl.glTranslatef((float) v5px + mVillagerWidth + mOffset * villageScaleFactor, (float) v5py , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) v5px  + mOffset * villageScaleFactor, (float) v5py , 0.0f);            	
            }
            villager5.draw(gl);

            gl.glLoadIdentity();
            if ( v6Destx < v6px ){
	            gl.glTranslatef((float) v6px + mVillagerWidth + mOffset * villageScaleFactor, (float) v6py , 0.0f);
	            gl.glScalef(-1, 1, 1);
            } else {
	            gl.glTranslatef((float) v6px  + mOffset * villageScaleFactor, (float) v6py , 0.0f);            	
            }
            villager6.draw(gl);

	        // Tree 2
	        gl.glLoadIdentity();
	        // The x position is twice the scene width times the position fraction, minus one and a
	        // half tree widths, plus twice the offset. Trees therefore scroll faster than the
	        // village.
	        drawFrame_toTran = ( 2.0f * mSceneWidth ) * mTree2PositionPercentage - mTree2Width - mTree2Width/2.0f  + mOffset * foreGroundScaleFactor; 
	        gl.glTranslatef(drawFrame_toTran, 0.0f, 0.0f);
	        tree2Animation.draw(gl);

	        // Tree 1
	        gl.glLoadIdentity();
	        // With the defaults, 2 × 1527 × 0.5 = 1527. Subtracting 365.625 gives 1161.375, and
	        // adding 2 × -523.5 places tree 1 at 114.375.
	        drawFrame_toTran = ( 2.0f * mSceneWidth ) * mTree1PositionPercentage - mTree1Width - mTree1Width/2.0f  + mOffset * foreGroundScaleFactor; 
	        gl.glTranslatef(drawFrame_toTran, 0.0f, 0.0f);
	        tree1Animation.draw(gl);
	        
	        // Snow Man
	        gl.glLoadIdentity();
	        // The snowman uses the same foreground formula, with its own width and position
	        // fraction.
	        drawFrame_toTran = ( 2.0f * mSceneWidth ) * mSnowManPositionPercentage - mSnowManWidth - mSnowManWidth/2.0f + mOffset * foreGroundScaleFactor; 
	        gl.glTranslatef(drawFrame_toTran, 0.0f, 0.0f);
	        snowManSquare.draw(gl);
	        
	        // the snow flakes
            gl.glLoadIdentity();
            // Only slots below numSnowFlakes are drawn. Flakes in higher slots, left over after
            // the count was lowered, stay hidden while they finish falling.
            for (int i = 0; i < numSnowFlakes; i++) {
                // ... paint the flake texture at the current location ...
                if (snowFlakes[i] != null && !snowFlakes[i].markedForRecycle && (null != snowFlakes[i].bm)) {
                    gl.glLoadIdentity();

                	float xTrans = snowFlakes[i].positionX  + mOffset * backgroundScaleFactor; 
                    // Flake y counts down from the top but GL y counts up, so the value is
                    // flipped. For example, a height of 800 and positionY 100 give y 700.
                    float yTrans = snowFlakes[i].positionY;

                    // the screen coords are different from orthollinear coordiants
                    yTrans = mHeight - yTrans;
                	
                    // Translate, then rotate, then scale. The centred flake quad spins and shrinks
                    // about its own centre, so with a scale of one third a 33-pixel image draws
                    // about 11 pixels wide.
                    gl.glTranslatef(xTrans, yTrans, 0.0f);
                    gl.glRotatef(snowFlakes[i].angle, 0.0f, 0.0f, 1.0f);
                    gl.glScalef(mFlakeSize,mFlakeSize, 1.0f);
                    // snowType selects the GL quad whose texture was made from the same image
                    // stored in bm.
                    flakes[snowFlakes[i].snowType].draw(gl);
                }
            }

        }
    }
}
