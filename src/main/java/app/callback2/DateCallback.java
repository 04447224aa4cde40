/*
 * Callback that receives a single Date value when one is produced.
 */
package app.callback2;

import java.util.Date;

public interface DateCallback {
    void onDate(Date date);
}
