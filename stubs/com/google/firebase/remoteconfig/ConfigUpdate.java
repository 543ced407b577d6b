// Stand-in for remote config's ConfigUpdate; the project only passes it on.
package com.google.firebase.remoteconfig;

public class ConfigUpdate {
}
