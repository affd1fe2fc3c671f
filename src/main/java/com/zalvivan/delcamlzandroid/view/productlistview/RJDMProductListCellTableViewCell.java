/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvivan.delcamlzandroid.view.productlistview;

public class RJDMProductListCellTableViewCell
{
}
