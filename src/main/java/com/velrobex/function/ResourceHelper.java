package com.velrobex.function;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {
	
	  /**
	   * Looks the name up under the fixed package "com.velrobex" first, then falls back to the R class
	   * of the context's own package. 0 means neither lookup found it.
	   */
	  public static int getResourceId(Context context, String resTypeName, String name) {
	    Resources resources = context.getResources();

	    int resId = resources.getIdentifier(name, resTypeName, "com.velrobex");
	    if (resId == 0) {
	      resId = findResourceViaR(context, resTypeName, name);
	    }

	    return resId;
	  }

	  public static int[] getIntArrayResource(Context context, String resTypeName, String name) {
	    Resources resources = context.getResources();

	    // There is no reflection fallback here. An unknown name gives id 0, and getIntArray then
	    // throws Resources.NotFoundException.
	    int finalIntArrayId = resources.getIdentifier(name, resTypeName, "com.velrobex");
	    return resources.getIntArray(finalIntArrayId);
	  }

	  // Looks the resource up through reflection on the app's own R class
	  private static int findResourceViaR(Context context, String restypeName, String name) {
	    int resId = 0;

	    String packageName = context.getPackageName();
	    try {
	      Class<?>[] rClazzes = Class.forName(packageName + ".R").getClasses();
	      Class<?> finalResClass = null;
	      for (int i = 0; i < rClazzes.length; i++) {
	        Class<?> clazz = rClazzes[i];
	        // Nested R classes are named like "pkg.R$drawable", so index 1 holds the type name.
	        String[] subRes = clazz.getName().split("\\$");
	        if (subRes[1].equals(restypeName)) {
	          finalResClass = clazz;
	          break;
	        }
	      }
	      if (finalResClass != null) {
	        resId = finalResClass.getField(name).getInt(finalResClass);
	      }
	    } catch (ClassNotFoundException e) {
	      e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	      e.printStackTrace();
	    } catch (IllegalAccessException e) {
	      e.printStackTrace();
	    }

	    // Stays 0 when the R class, the type class or the field is missing.
	    return resId;
	  }
}
