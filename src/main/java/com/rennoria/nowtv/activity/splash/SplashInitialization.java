/*
 * Contract for startup work the splash screen runs after permissions are granted.
 */
package com.rennoria.nowtv.activity.splash;

public interface SplashInitialization
{
    void initialize();
}
