/*
 * Unpacks binder transactions by numeric code and forwards each one to the matching
 * ServiceInterface method. Arguments are read from data in a fixed order, then a no-exception
 * marker and any returned list are written to reply. Codes 1 and 2 take no arguments, 3 and 4 read
 * a callback and a request (4 adds options), and 5 reads connection parameters. Any other code
 * returns false; handled codes return true.
 */
package unnamed;

import android.os.Parcel;

import java.util.List;

public abstract class AbstractServiceStub extends BinderBase implements ServiceInterface {
    /**
     * The descriptor goes to BinderBase unchanged.
     */
    public AbstractServiceStub(String descriptor) {
        super(descriptor);
    }
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                this.initialize();
                // The no-exception marker goes first so the caller's exception check passes before
                // it reads any result.
                reply.writeNoException();
                break;
            }
            case 2: {
                this.release();
                reply.writeNoException();
                break;
            }
            case 3: {
                Callback _arg0;
                // Arguments must be read in the order the caller wrote them; reading them in a
                // different order would misread the parcel.
                _arg0 = Stub.asInterface(data.readStrongBinder());
                ParcelableRequest _arg1;
                _arg1 = (ParcelableRequest) data.readTypedObject(ParcelableRequest.CREATOR);
                // Throws if unread bytes remain, so a caller that sends extra arguments fails
                // instead of being silently accepted.
                data.enforceNoDataAvail();
                List _result = this.process(_arg0, _arg1);
                reply.writeNoException();
                // Writes the list size followed by each element; a null list is written as size
                // -1.
                reply.writeTypedList(_result);
                break;
            }
            case 4: {
                Callback _arg0;
                _arg0 = Stub.asInterface(data.readStrongBinder());
                ParcelableRequest _arg1;
                _arg1 = (ParcelableRequest) data.readTypedObject(ParcelableRequest.CREATOR);
                ParcelableOptions _arg2;
                _arg2 = (ParcelableOptions) data.readTypedObject(ParcelableOptions.CREATOR);
                data.enforceNoDataAvail();
                List _result = this.processWithOptions(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeTypedList(_result);
                break;
            }
            case 5: {
                ConnectionParams _arg0;
                _arg0 = (ConnectionParams) data.readTypedObject(ConnectionParams.CREATOR);
                data.enforceNoDataAvail();
                this.configure(_arg0);
                reply.writeNoException();
                break;
            }
            default: {
                return false;
            }
        }
        return true;
    }
}
