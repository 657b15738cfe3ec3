/*
 * Reads an Android system property through reflection, since SystemProperties is hidden from the
 * public SDK.
 */
package prop;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static String getSystemProperty(String propName, String defValue) { 
        String value = defValue; 

        try { 
            Class<?> c = Class.forName("android.os.SystemProperties"); 
            Method get = c.getMethod("get", String.class, String.class); 
            value = (String)(get.invoke(c, propName, defValue)); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 

        return value; 
    } 
}
