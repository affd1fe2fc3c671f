/*
 * Empty serializable class with no fields or methods.
 */
package com.zalvivan.delcamlzandroid.utils;

import java.io.Serializable;

public class RJDMMoviePlayer implements Serializable {}
