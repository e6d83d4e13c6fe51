/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvorix.chelsea.bean;

public class LinkedInProfile {
}
