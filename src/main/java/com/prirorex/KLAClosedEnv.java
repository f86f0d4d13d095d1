package com.prirorex;

/**
 * Base type of the environments that lambdas close over.
 */
public abstract class KLAClosedEnv
{
}
