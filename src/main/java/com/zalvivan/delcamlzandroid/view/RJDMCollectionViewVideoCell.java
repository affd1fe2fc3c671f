/*
 * Empty class with no fields or methods.
 */
package com.zalvivan.delcamlzandroid.view;

public class RJDMCollectionViewVideoCell {
		
}
