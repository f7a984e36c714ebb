/*
 * Declares a remote interface whose twelve calls all return nothing and all declare
 * RemoteException. Because it extends IInterface, an implementation is reached through a Binder,
 * and any call can fail when that crossing fails.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Eleven of the calls take an IObjectWrapper, which passes an object across the boundary as a
 * wrapped handle. One of these also passes a zzasd listener, and two pass an int. The remaining
 * call takes only a Bundle.
 */
public interface Wwwwwwwwwwwwwwwwwwwwwwwx extends IInterface { void Wwwwwwwwwwmw(com.google.android.gms.dynamic.IObjectWrapper wrapper, zzasd listener) throws RemoteException; void WWwwwwvvvv(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void WWwwwwwwwwwwwvvvvv(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void WWwwwwwwwwwwwwwwwwwwwvvvvv(com.google.android.gms.dynamic.IObjectWrapper wrapper, int value) throws RemoteException; void WWwwwwwwwwwwwwwwwwwwwwwwwvvv(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void WWwwwwwwwwwwwwwwwwwwwwwwwwwwvvvv(com.google.android.gms.dynamic.IObjectWrapper wrapper, int value) throws RemoteException; void Wwwwwwwwwwwww(Bundle bundle) throws RemoteException; void Wwwwwwwwwwwwwwmm(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void Wwwwwwwwwwwwwwwwwwmw(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void Wwwwwwwwwwwwwwwwwwwwwwwwwwvwvvv(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void Wwwwwwwwwwwwwwwwwwwwwwwwwwwvwvv(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwm(com.google.android.gms.dynamic.IObjectWrapper wrapper) throws RemoteException; }
