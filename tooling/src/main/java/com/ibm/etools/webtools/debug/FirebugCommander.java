/*
 * Turns browser commands into JSON strings and hands them to an IStringAcceptor that the caller
 * supplies. Each command is an object with a "command" key plus its arguments. open and quit first
 * clear whatever the acceptor holds, while watch and tryReloading add to it. Opening or reloading
 * a page also registers that page's scheme-host-port prefix as a URL pattern with the plugin. The
 * constructor subscribes to plugin property changes, so a changed pattern list goes back out as a
 * watch command.
 */
package com.ibm.etools.webtools.debug;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class FirebugCommander implements IPropertyChangeListener {
	private static boolean debug() {
		String debugOption= "com.ibm.etools.webtools.debug/debug/firebug"; //$NON-NLS-1$
		String optionValue= Platform.getDebugOption(debugOption);
		return (FireclipsePlugin.getDefault()!=null && FireclipsePlugin.getDefault().isDebugging() && "true".equalsIgnoreCase(optionValue)); //$NON-NLS-1$
	}
	
    private IStringAcceptor _update_acceptor;
    /**
     * The acceptor also serves as the lock object for clearAndPut.
     */
    public FirebugCommander(IStringAcceptor update_acceptor) {
        this._update_acceptor = update_acceptor;
        FireclipsePlugin.getDefault().addPropertyChangeListener(this);
    }

    public void watch(String[] patterns) {
        JSONObject json= new JSONObject();
        JSONArray jsonPatterns= new JSONArray();
        jsonPatterns.addAll(Arrays.asList(patterns));
        json.put("command","watch");
        json.put("patterns",jsonPatterns);
        _update_acceptor.put(json.toString());
    }

    public void open(String href) {
        JSONObject json= new JSONObject();
        json.put("command","open");
        json.put("href", href);
        // Clearing first means an open replaces any commands still waiting in the acceptor instead
        // of queuing behind them.
        clearAndPut(json.toString());
        FireclipsePlugin.getDefault().addURLPattern(getURLPattern(href));
   }
    
    
    public void tryReloading(String href) {
        JSONObject json= new JSONObject();
        json.put("command","tryReloading");
        json.put("href", href);
        _update_acceptor.put(json.toString());
        FireclipsePlugin.getDefault().addURLPattern(getURLPattern(href));
    }
        
    public void tryReloading(IResource res) {
        // The cast requires res to be an IFile; any other resource type throws ClassCastException.
        String href= FireclipsePlugin.getDefault().getUrlsToFileTree().getUrlForIFile((IFile) res);
        tryReloading(href);
    }

    public void quit() {
        clearAndPut(new JSONObject() {{
            put("command","quitApplication");
        }}.toString());
    }

    protected void clearAndPut(String json) {
        // Holding the acceptor's monitor stops another clearAndPut from slipping its put in
        // between this clear and put.
        synchronized(_update_acceptor) {
            _update_acceptor.clear();
            _update_acceptor.put(json);
        }
    }

    public void propertyChange(final PropertyChangeEvent event) {
        if (event.getProperty() == "urlPatterns") { //$NON-NLS-1$
        	// The new value is taken as the whole pattern array and sent on unchanged as a watch
        	// command.
        	String[] patterns= ((String[]) event.getNewValue());
            watch(patterns);
            if (debug()) {
            	System.out.println("LaunchFirefoxAction got event urlPatterns with newValue:" + event.getNewValue());//$NON-NLS-1$
            }
        }
    }
    
    /**
     * Get the host/port pattern for a URL.
     */
    public String getURLPattern(String href){
    	String [] segs = href.split("/");
    	return segs[0] + "/" + segs[1] + "/" + segs[2] + "/";	
    }
}
