/*
 * Delivers posted objects on the main thread to every receiver registered for the object's exact
 * runtime class. post checks that the class has receivers, wraps the object in an Event and sends
 * it to a Handler on the main looper. handleMessage then calls deliver, which calls dispatch,
 * which invokes onEvent on each receiver. register and unregister change a static map from class
 * to receiver set, and every use of that map synchronizes on the map itself. getInstance lazily
 * creates one instance under a separate lock.
 */
package app.ble.gatt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.assaabloy.mobilekeys.api.EventReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBus
{
  private static final Logger LOG = LoggerFactory.getLogger( EventBus.class );
  /**
   * Assigned only inside getInstance while holding lock, so at most one instance exists.
   */
  private static EventBus instance;
  private static final Object lock = new Object();
  /**
   * Static, so every instance shares it. No value stays empty, because unregister removes a set
   * once it empties, so a non-null entry means the type has receivers.
   */
  private static final Map<Class<?>, Set<EventReceiver>> receiversByType = new HashMap<>();
  private final Handler handler;

  /**
   * The context only matters on the first call; later calls ignore it and return the existing
   * instance.
   */
  public static EventBus getInstance( Context context )
  {
    synchronized( EventBus.lock )
    {
      if( EventBus.instance == null )
      {
        EventBus.instance = new EventBus( context.getApplicationContext() );
      }
      return EventBus.instance;
    }
  }

  public static boolean deliver( EventBus eventBus, Event event )
  {
    return eventBus.dispatch( event );
  }

  private EventBus( Context context )
  {
    this.handler = new Handler( context.getMainLooper() )
    {
      @Override
      public void handleMessage( Message msg )
      {
        // If dispatch finds no receiver (for example, all were unregistered after post), the
        // message falls back to Handler's default handling.
        if( !deliver( EventBus.this, (Event) msg.obj ) )
        {
          super.handleMessage( msg );
        }
      }
    };
  }

  private boolean dispatch( Event event )
  {
    synchronized( EventBus.receiversByType )
    {
      // Lookup uses the exact class, so a subclass payload does not reach receivers registered for
      // its superclass.
      Set<EventReceiver> receivers = EventBus.receiversByType.get( event.payload.getClass() );
      boolean delivered = false;
      if( receivers != null && !receivers.isEmpty() )
      {
        // Iterating a copy means a receiver that registers or unregisters from onEvent (the lock
        // is reentrant) does not disturb the loop.
        List<EventReceiver> target = new ArrayList<>( receivers );
        // results unused
        event.payload.getClass();
        EventBus.receiversByType.size();
        for( EventReceiver receiver : target )
        {
          receiver.onEvent( event.payload );
          delivered = true;
        }
      }
      return delivered;
    }
  }

  /**
   * Receivers are checked at post time: an event posted before anyone registers for its class is
   * dropped, not queued.
   */
  public void post( Object event )
  {
    synchronized( EventBus.receiversByType )
    {
      if( EventBus.receiversByType.get( event.getClass() ) != null )
      {
        Event payload = new Event();
        payload.payload = event;
        Message message = this.handler.obtainMessage( 0, payload );
        this.handler.sendMessage( message );
      }
    }
  }

  public void unregister( EventReceiver receiver, Class<?> eventType )
  {
    synchronized( EventBus.receiversByType )
    {
      Set<EventReceiver> receivers = EventBus.receiversByType.get( eventType );
      if( receivers != null )
      {
        receivers.remove( receiver );
        if( receivers.isEmpty() )
        {
          EventBus.receiversByType.remove( eventType );
        }
      }
    }
  }

  /**
   * Receivers sit in a HashSet, so registering the same receiver twice for one type still gives
   * one onEvent per event.
   */
  public void register( EventReceiver receiver, Class<?> eventType )
  {
    synchronized( EventBus.receiversByType )
    {
      Set<EventReceiver> receivers = EventBus.receiversByType.get( eventType );
      if( receivers == null )
      {
        receivers = new HashSet<>();
        EventBus.receiversByType.put( eventType, receivers );
      }
      receivers.add( receiver );
    }
  }

  /**
   * Carries the posted object in Message.obj from post to handleMessage.
   */
  private static class Event
  {
    public Object payload;

    private Event()
    {
    }
  }
}
