package com.jalnoza.android;

public final class R {}
