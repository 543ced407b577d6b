/*
 * An exception that names the undeclared permission and shows the manifest line that declares it.
 */
package permission

public class PermissionNotDeclaredException(
	permission: String) :
	Exception(
		"Permission not declared: $permission\n" +
		"Add it to your AndroidManifest.xml:\n" +
		"<uses-permission android:name=\"$permission\" />")
