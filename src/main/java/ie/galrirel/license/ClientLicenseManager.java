package ie.galrirel.license;

import ie.galrirel.JData.Configuration;
import ie.galrirel.message.AbstractMessage;
import ie.galrirel.message.ErrorResponseMessage;
import ie.galrirel.message.MessageSocketStream;
import ie.galrirel.message.ReleaseMessage;
import ie.galrirel.message.RequestMessage;
import ie.galrirel.message.ResponseMessage;
import ie.galrirel.util.SocketStreamException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Stack;

import org.apache.log4j.Logger;

public final class ClientLicenseManager {
	
	private static Logger log = Logger.getLogger(ClientLicenseManager.class);

	// active/current licenses held by the client
	private Stack _licenses = null;
	
	private static ClientLicenseManager _instance = null;
	
	// the socket connection used to talk to the licensing server
	private MessageSocketStream _sock = null;
	
	// license checks are off until explicitly enabled
	private static boolean enabled = false;
	
	
	
	private ClientLicenseManager() {
		_licenses = new Stack<LicenseHandle>();
		log.info("License manager initialised");
	}
	
	public final static ClientLicenseManager getInstance() {
		if( _instance == null ) {
			_instance = new ClientLicenseManager();
		}
		return _instance;
	}
	
	/**
	 * Begin checking client actions against remote server
	 */
	public static void enable() {
		// Static and shared by every caller. While off, request and use return null and release
		// does nothing.
		enabled = true;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Lazily fecth the socket stream to the server.
	 * If the stream is loaded (and still open) this is returned
	 * immediatley.
	 * Otherwise (if stream is null or closed) connect
	 * @throws SocketStreamException if a connection cannot be made
	 * @return initialised socket stream
	 */
	private MessageSocketStream getStream() throws SocketStreamException {
		if( _sock == null || _sock.isClosed() ) {
			Socket socket;
			try {
				InetAddress addr = InetAddress.getByName(Configuration.get("LicenseServer"));
				// Host comes from the "LicenseServer" setting, and the port is fixed at 1234.
				socket = new Socket(addr,1234);
				_sock = new MessageSocketStream(socket);
			} catch (IOException e) {
				e.printStackTrace();
				// Connect failures become code 0, which callers never retry.
				throw new SocketStreamException(0);
			}
		}	
		return _sock;
	}
	
	/**
	 * Ask the manager to grant the client a license for supplied action.
	 * @param action the license action
	 * @return handle granting license for supplied action, or null
	 * 			if client licenses are not currently being honoured
	 * @throws ClientLicenseException if supplied license action cannot
	 * 			be performed
	 */
	public synchronized LicenseHandle requestLicense(String action) throws ClientLicenseException {
		if( !enabled ) {
			return null;
		}

		String catalog  = Configuration.get("catalog");
		// try to talk to server
		try {
			// Only SocketStreamException code 2 gets one reconnect and retry. Refusals and other
			// ClientLicenseExceptions propagate unchanged.
			handleRequest(catalog, action);
		} catch( SocketStreamException ex ) {
			// error code 2 means the connection was lost - try to reconstruct
			// the connection and repeat the request once; any other error fails
			if( ex.getErrorCode() != 2 ) {
				ex.printStackTrace();
				throw new ClientLicenseException("Error contacting server");
			} else {
				// Clearing _sock forces getStream to open a new connection on the retry.
				try { _sock.close(); } catch( Exception e ) {}
				_sock = null;
				log.warn("XXXX Lost connection : Trying to reconnect");
				// try again but better not fail again :)
				try {
					handleRequest(catalog, action);
				} catch( SocketStreamException stex ) {
					throw new ClientLicenseException("Error contacting server");
				}
			}
		} 

		// got a license so create handle and add it to local stack
		LicenseHandle l = new LicenseHandle();
		l._catalog = catalog;
		l._licenseAction = action;
		// New handles start unaccepted so useLicense can hand each one out once. The field default
		// is true.
		l._isAccepted = false;
		// The handle is pushed only after the server granted it, since refusals throw before this
		// point.
		_licenses.push(l);
		
		log.info("License granted for " + l);
		return l;
	}
	
	/**
	 * connect to server and ask for a license
	 * @throws ClientLicenseException if request was not granted
	 * @throws SocketStreamException if a problem occurred talking to server
	 */
	private void handleRequest(String catalog, String action) throws ClientLicenseException, SocketStreamException {
		try {
			MessageSocketStream s = getStream();
			RequestMessage msg = new RequestMessage(catalog, action);
			s.writeMessage(msg);
			
			// fetch response
			AbstractMessage response = s.readMessage();
			// A ResponseMessage with any code other than 2 counts as a grant.
			if( response instanceof ResponseMessage ) {
				ResponseMessage r = (ResponseMessage)response;
				// response code 2: all licenses held
				if( r.getResponseCode() == 2 ) {
					throw new ClientLicenseRequestRefusedException("All licenses in use");
				}
			} else if( response instanceof ErrorResponseMessage ) {
				ErrorResponseMessage err = (ErrorResponseMessage)response;
				// error code 1: action is not licensed
				if( err.getErrorCode() == 1 ) {
					throw new ClientLicenseRequestRefusedException("No licence for action");
				} else {
					throw new ClientLicenseException(err.getErrorText());
				}
			} else {
				log.warn("Unrecognised message : '" + response.toString() + "'");
				throw new ClientLicenseException("Bad response from server");
			}
			
			
			
		} catch( IOException e ) {
			// IOExceptions become ClientLicenseException rather than SocketStreamException, so
			// they are never retried.
			log.warn(e.getLocalizedMessage());
			throw new ClientLicenseException("Error in connection to server");
		}

	}
	
	/**
	 * Peek at top of local license stack
	 * @return latest handle requested by client
	 */
	public synchronized LicenseHandle peek() {
		if( _licenses.isEmpty() ) {
			return null;
		} else {
			return (LicenseHandle)_licenses.peek();
		}
	}
	
	/**
	 * Grant license for action requested
	 * @return a license object if one has been previously requested
	 * 			but not yet used
	 * 			or null if a license has already been accepted
	 */
	public synchronized LicenseHandle useLicense() {
		if( !enabled ) {
			return null;
		}

		LicenseHandle l = peek();
		// Only the most recent request can be used, and only once. Later calls return null until
		// another request is pushed.
		if( l == null || l._isAccepted ) {
			// no handle requested, or client trying to take an already accepted handle
			return null;
		} else {
			l._isAccepted = true;
			log.info("License for " + l + " used");
			return l;
		}
		
	}
	
	/**
	 * tell the manager that license is no longer being held
	 * @param l handle granted by this class
	 * @throws ClientLicenseException if problems occur telling server to release license
	 */
	private synchronized void releaseLicense(LicenseHandle l) throws ClientLicenseException {
		releaseLicense(l, false);
	}
	
	/**
	 * tell manager to release the supplied license.
	 * All licenses of the same catalog and action will be removed
	 * if "releaseAll" is true.
	 * @throws ClientLicenseException
	 */
	private synchronized void releaseLicense(LicenseHandle l, boolean releaseAll) throws ClientLicenseException {
		if( !enabled ) {
			return;
		}

		// Without an equals override this is an identity lookup. A handle that was already
		// released, or was never pushed, is reported as fatal.
		int pos = _licenses.indexOf(l);
		if( pos == -1 ) {
			// fatal programming error
			log.fatal("No license registered for " + l);
			throw new ClientLicenseException("License");
		}
		
		String catalog  = Configuration.get("catalog");
		// try to talk to server
		try {
			// The finally block removes the handle at pos whether the server call succeeds, fails,
			// or returns after a retry. pos stays valid because nothing touches the stack before
			// then.
			handleRelease(l, releaseAll);
		} catch( SocketStreamException ex ) {
			// error code 2 means the connection was lost - try to reconstruct
			// the connection and repeat the request once; any other error fails
			if( ex.getErrorCode() != 2 ) {
				ex.printStackTrace();
				throw new ClientLicenseException("Error contacting server");
			} else {
				try { _sock.close(); } catch( Exception e ) {}
				_sock = null;
				log.warn("XXXX Lost connection : Trying to reconnect");
				// try again but better not fail again :)
				try {
					handleRelease(l, releaseAll);
					return;
				} catch( SocketStreamException stex ) {
				}
			}
			// This is reached only after a code-2 retry has also failed.
			ex.printStackTrace();
			throw new ClientLicenseException("Error contacting server");
		} finally {
			// remove from local stack regardless
			// it if fails on server - there's not much can do about it
			_licenses.remove(pos);
			log.info("Released license for " + l);
		}

		
		/**
		 * Remove multiple licenses for same action for this client.
		 */
		if( releaseAll ) {
			// ensure any other eactly similar handles are released
			for( int i=_licenses.size()-1;i>=0;i--) {
				// This walks from the top down, so removing index i never shifts an index still to
				// be visited. The released handle is already gone from the stack by this point.
				LicenseHandle lh = (LicenseHandle)_licenses.get(i);
				if( lh._catalog.equals(l._catalog) && lh._licenseAction.equals(l._licenseAction) ) {
					log.info("Removing license instance");
					_licenses.remove(i);
				}
			}

		}
	}
	
	/**
	 * Tell the server this client is releasing it's license
	 * @throws SocketStreamException
	 * @throws ClientLicenseException
	 */
	private void handleRelease(LicenseHandle l, boolean releaseAll) throws SocketStreamException, ClientLicenseException {
		try {
			MessageSocketStream s = getStream();
			ReleaseMessage msg = new ReleaseMessage(l._catalog, l._licenseAction, releaseAll);
			s.writeMessage(msg);
			
			// fetch response
			AbstractMessage response = s.readMessage();
			// Only ResponseMessage replies are checked. Any other reply type is treated as
			// released.
			if( response instanceof ResponseMessage ) {
				ResponseMessage r = (ResponseMessage)response;
				// response code 1: license released
				if( r.getResponseCode() != 1 ) {
					log.warn("Unexpected response from licensing server: '" + r.getMessageText() + "'");
					throw new ClientLicenseException("Unexpected response from licensing server : '"+r.getMessageText()+"'");
				}
			}
		} catch( IOException e ) {
			log.warn(e.getLocalizedMessage());
			throw new ClientLicenseException("Error in connection to server");
		}
	}
	
	
	
	
	public class LicenseHandle {
		private Date _dateGranted = null;
		private String _catalog = null;
		private String _licenseAction = null;
		private boolean _isAccepted = true;
		
		private LicenseHandle() {
			_dateGranted = new Date();
		}

		public String getCatalog() {
			return _catalog;
		}

		public String getLicenseAction() {
			return _licenseAction;
		}

		public Date getDateGranted() {
			return _dateGranted;
		}
		
		public void release() throws ClientLicenseException {
			// Handles reach the manager only through the singleton that created them.
			ClientLicenseManager._instance.releaseLicense(this);
		}
		
		public void releaseAll() throws ClientLicenseException {
			ClientLicenseManager._instance.releaseLicense(this, true);
		}
		
		public String toString() {
			// Example: catalog "sales" and action "print" give "sales::print".
			return _catalog + "::" + _licenseAction;
		}
		
		
	}
}
