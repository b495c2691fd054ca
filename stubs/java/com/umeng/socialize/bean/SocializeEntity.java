// Stand-in for the Umeng social SDK's entity handed to client listeners; it carries nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
