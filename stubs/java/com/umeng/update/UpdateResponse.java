// Stand-in for Umeng's update description; never filled, since no update is ever found.
package com.umeng.update;

public class UpdateResponse {
}
