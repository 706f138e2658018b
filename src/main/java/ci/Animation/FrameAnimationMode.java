/*
 * Frame stepping orders: one pass or looping, forward only or back and forth.
 */
package ci.Animation;

public enum FrameAnimationMode
{
	FORWARDONETIME,
	BOTHONETIME,
	FORWARDLOOP,
	BOTHLOOP
}
