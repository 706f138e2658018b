/*
 * The two states a villager can be in: walking or thinking.
 */
package com.RenteNo;

public enum VillagerState
{
	Walking,
	Thinking
}
