/*
 * Publish-subscribe bus. subscribe registers a target with an optional callback and a tag, and
 * dispatch offers each message to every subscription, where the filter decides whether that
 * subscription takes it. An accepted message goes to the callback on the dispatching thread, or
 * into the subscription's queue as a soft reference when no callback was given. Subclasses must
 * assign filter before the first dispatch.
 */
package com.ellaza.android.maps.util;

import java.lang.ref.SoftReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * 抽象类 
 * 实现一个消息总线机制，订阅者只接收自己感兴趣的消息 <M>
 *  dispatch(M...) 发布消息
 *  subscribe() 订阅消息
 *  如果订阅时有callback传递，就以callback的方式回调，如果callback为空，加入消息队列
 * 由Matcher2接口根据target来判断是否接受
 */

public abstract class AbstractBus<M, F, S extends AbstractBus.Matcher2> {
    /*
     * 存储订阅者信息的单元
     */
    final class Subscription<M, F> {
        F target ;
        /**
         * Holds the matched messages of a subscription with no callback.
         */
        BlockingQueue<SoftReference<M>> queue ;
        Callback callback;
        String tag;

        Subscription(F target, Callback callback, String tag) {
        	this.target = null;
            this.queue = new LinkedBlockingQueue<SoftReference<M>>();
            this.callback = null;
            this.tag = null;
        	this.target = target;
            this.callback = callback;
            this.tag = tag;
        }        
    }
    
    /*
     * 消息对象到订阅对象的判定接口
     */
    public interface Matcher2<M,F>{
        public boolean accept(M m, F f);
        
    }
    
    /*
     * 使用订阅消息时的回调接口
     */
    public interface Callback<M> {
        public void onResult(M m);
    }

    //用来存储订阅信息
    private CopyOnWriteArrayList<Subscription> subscriptions;
    
    //用来判定订阅目标
    S filter;

    public AbstractBus() {
        // Copy-on-write lets dispatch iterate a snapshot while unsubscribe removes entries.
        subscriptions = new CopyOnWriteArrayList<Subscription>();
        this.filter = null;
    }
    
    
    public final void dispatch(M... ms) {
        for (M m : ms) {
            //遍历所有的订阅者
            for (Subscription s : subscriptions) {
                // unsubscribe takes the same lock, so a removal waits for a delivery in progress
                // to finish; the callback also runs while this lock is held.
                synchronized (s) {
                    if (filter.accept(m, s.target)) {
                        if (s.callback == null) {// put into wait queue
                            // The garbage collector may clear a soft reference under memory
                            // pressure, so a reader can find null inside it.
                            s.queue.add(new SoftReference<M>(m));
                        } else {
                            s.callback.onResult(m);
                        }
                    }
                }
            }
        }
    }

    /*
     * 订阅消息
     */
    public final void subscribe(F f, Callback cb, String tag) {   
        subscriptions.add(new Subscription(f, cb, tag));
    }
    
    /*
     * 取消订阅
     */
    public final void unsubscribe(String tag, BlockingQueue<SoftReference<M>> bq) {
        // A null tag removes nothing; otherwise every subscription with an equal tag is removed.
        if (null == tag)
            return;
        for (Subscription s : subscriptions) {   
            if (tag.equals(s.tag)) {
                synchronized (s) {
                    subscriptions.remove(s);
                }
            }
        }
    }
    

}
