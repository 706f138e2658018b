/*
 * Plays a growable list of textured frames and picks which one to draw on each call from
 * wall-clock time. start sets RUNNING and records when the frame began. While running, each draw
 * compares the elapsed milliseconds with the current frame's duration. Once that time is reached,
 * it resets the timer, steps curIndex by the mode and then draws. When stopped, draw repeats the
 * current frame. A frame must be added before draw, since draw reads frames[curIndex] without a
 * check.
 */
package ci.Animation;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class FrameAnimation
{
	
	private FrameAnimationMode mode = FrameAnimationMode.FORWARDONETIME;
	private AnimationState state = AnimationState.STOPPED;
	private int capacity = 10;
	private int frameCount = 0;
	private Date frameStartTime;
	private boolean forward = true;
	private Frame[] frames = null;
	private int curIndex = 0;
	Date tempDate;
		
	/**
	 * A non-positive capacity keeps the default of 10.
	 */
	public FrameAnimation(int capacity, FrameAnimationMode m)
	{
		if(capacity > 0)
		{
			this.capacity = capacity;
		}
		frames = new Frame[this.capacity];
		mode = m;
	}
	
	public void add(Frame f)
	{
		// Grows by 10 slots at a time; e.g. the 11th add to a 10-slot array copies 10 frames into
		// a 20-slot array.
		if(frameCount >= capacity)
		{
			Frame tempArray[] = new Frame[capacity + 10];
			for(int i = 0; i < frameCount; i++)
			{
				tempArray[i] = frames[i];
			}
			frames = tempArray;
			capacity += 10;
		}
		frames[frameCount] = f;
		frameCount++;
	}
	
	public AnimationState getAnimationState()
	{
		return state;
	}
	
	public void clearFrames()
	{
		state = AnimationState.STOPPED;
		curIndex = 0;
		forward = true;
		// Reallocates with the current capacity, which may have grown past the starting one.
		frames = new Frame[capacity];
		frameCount = 0;
	}
	
	public void reset()
	{
		state = AnimationState.STOPPED;
		curIndex = 0;
		forward = true;
	}
	
	public void start()
	{
		state = AnimationState.RUNNING;
		frameStartTime = new Date();
	}
	
	public void stop()
	{
		state = AnimationState.STOPPED;
	}
	
	/**
	 * Sets every stored frame's duration in milliseconds; zero or negative values are ignored.
	 */
	public void setDuration(int duration)
	{
		if(duration > 0 && frames != null && frames.length > 0)
		{
			for(int i = 0; i < frames.length; i++)
			{
				if(frames[i] != null)
				{
					frames[i].duration = duration;
				}						
			}
		}
	}
	
	
	public void draw(GL10 gl)
	{ 		
		// A draw before start still gets a timer, so the elapsed comparison has a base.
		if(frameStartTime == null)
		{
			frameStartTime = new Date();
		}
		
		if(state == AnimationState.RUNNING)
		{			
			
			tempDate = new Date();
			// E.g. with duration 1000, at 400 ms elapsed the same frame is redrawn; at 1000 ms the
			// index moves.
			if(tempDate.getTime() - frameStartTime.getTime() < frames[curIndex].duration)
			{					
				frames[curIndex].draw(gl);
			}
			else
			{
				frameStartTime = tempDate;
				
				if(mode == FrameAnimationMode.FORWARDONETIME)
				{
					if(curIndex < (frameCount - 1))
					{
						curIndex++;
					}
				}
				else if(mode == FrameAnimationMode.FORWARDLOOP)
				{
					if(curIndex < (frameCount - 1))
					{
						curIndex++;
					}
					else
					{
						curIndex = 0;
					}
					
				}
				else if(mode == FrameAnimationMode.BOTHONETIME)
				{
					// Goes forward, then back once, and stays at frame 0.
					if(forward)
					{
						if(curIndex < (frameCount - 1))
						{
							curIndex++;
						}
						else
						{
							// A single frame has nowhere to turn back to, so it stays at 0.
							curIndex = Math.max(curIndex - 1, 0);
							forward = false;
						}
					}
					else
					{
						if(curIndex > 0)
						{
							curIndex--;
						}
					}
				}
				else
				{
					// BOTHLOOP bounces between the ends forever; with 3 frames the order is
					// 0,1,2,1,0,1,2,...
					if(forward)
					{
						if(curIndex < (frameCount - 1))
						{
							curIndex++;
						}
						else
						{
							curIndex = Math.max(curIndex - 1, 0);
							forward = false;
						}
					}
					else
					{
						if(curIndex > 0)
						{
							curIndex--;
						}
						else
						{
							curIndex = Math.min(curIndex + 1, frameCount - 1);
							forward = true;
						}
					}
				}
					
				frames[curIndex].draw(gl);
			}
				
		}
		else
		{	
			frames[curIndex].draw(gl);
		}
	}
}
