/*
 * Keeps MediaResources in insertion order, with at most one per name, and writes them out as a
 * Media element. addResource stores its own copy of each resource and replaces any resource with
 * the same name. findResource looks a resource up by name, and both methods lock on the list.
 */
package com.garrator.hermes.element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MediaResourceRegistry {

    private ArrayList resources;

    public MediaResourceRegistry() {
        this.resources = new ArrayList();
    }

    public final MediaResource findResource(String name) {
        // A null name is looked up as the empty string, which is what MediaResource stores for a
        // null name.
        if (name == null) name = "";
        synchronized(this.resources) {
            if (this.resources.size() == 0) {
                return null;
            } else {
                // When there is exactly one resource, it is returned whatever name was asked for.
                if (this.resources.size() == 1) return (MediaResource)this.resources.get(0);
                Iterator i = this.resources.iterator();
                while (i.hasNext()) {
                    MediaResource resource = (MediaResource)i.next();
                    if (resource.getName() != null && resource.getName().equals(name))
                    return resource;
                }
                return null;
            }
        }
    }
    public final List getResources() {
        // The new list holds the same resource objects, so changing it leaves the registry's own
        // list unchanged.
        return this.resources == null ? new ArrayList() : new ArrayList(this.resources);
    }
    public final void addResource(MediaResource newItem) {
        int index = -1;
        int i = 0;
        synchronized(this.resources) {
            Iterator iterator = this.resources.iterator();
            while(iterator.hasNext()) {
                MediaResource resource = (MediaResource)iterator.next();
                // Every add removes an earlier resource of the same name, so at most one can match
                // here.
                index = resource.getName().equals(newItem.getName()) ? i : index;
                ++i;
            }
            if (index >= 0) this.resources.remove(index);
            // The stored copy gets its own group holding the same MediaEntry objects, and a
            // replaced resource moves to the end.
            this.resources.add(new MediaResource(newItem));
        }
    }
    public final void clear() {
        this.resources.clear();
    }
    public final String toXml() {
        String result = "";
        // An empty registry gives an empty string, not an empty Media element.
        if (this.resources.size() != 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<Media ");
            buffer.append(">");
            Iterator iterator = this.resources.iterator();
            while(iterator.hasNext()) {
                MediaResource resource = (MediaResource)iterator.next();
                buffer.append(resource.toXml());
            }
            buffer.append("</Media>");
            result = buffer.toString();
        }
        return result;
    }
}
