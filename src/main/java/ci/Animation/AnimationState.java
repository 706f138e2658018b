/*
 * Running lets FrameAnimation.draw advance frames; stopped only redraws the current one.
 */
package ci.Animation;

public enum AnimationState
{
	RUNNING,
	STOPPED
}
