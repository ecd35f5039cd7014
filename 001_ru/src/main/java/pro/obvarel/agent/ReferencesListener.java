/*
 * Callback that receives each references set fetched from the server.
 */
package pro.obvarel.agent;

import pro.obvarel.model.point.ReferencesDto;

public interface ReferencesListener {

    void onReferencesChanged(ReferencesDto references);
}
