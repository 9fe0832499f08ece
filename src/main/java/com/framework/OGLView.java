/*
 * Draws through OGLRenderer in on-demand mode, with its own tick thread calling requestRender
 * every delay milliseconds. Touch, back-key, pause and resume events are copied on the UI thread
 * and queued to the GL thread, so the renderer handles them only there. Pausing parks the tick
 * thread through the shared isWait flag, and onOGLResume must run to release it.
 */
package com.framework;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public class OGLView extends GLSurfaceView {
    private OGLRenderer renderer;
    private static OGLView mainView = null;
    /**
     * isWait is static, so every OGLView and its tick thread share it; isRun is this view's own.
     */
    public boolean isRun = false;
    public static boolean isWait = false;
    /**
     * This is the number of milliseconds between frame requests, and setInterval rescales it.
     */
    static int delay = 50;
	int width, height;
	
	OGLThread thread;
	
	/**
	 * Loops while isRun is true. Each pass requests a frame, sleeps for delay, then blocks on its
	 * own monitor while isWait is set.
	 */
	public class OGLThread extends Thread {
		public OGLThread() {
			// The constructor starts the thread, so ticking begins as soon as one is built.
			isRun = true;
			OGLView.isWait = false;
			start();
		}
		
		@Override
		public void run() {
			while(isRun) {
				requestRender();
				
				try {
		    		Thread.sleep(delay);
		    	} catch (Exception e) {}
				
				synchronized (this) {
					if(isWait) {
						try {
							wait();
						} catch (Exception e) {}
					}
				}
			}
		}
		
		/**
		 * Setting isWait makes the loop block after its current sleep. The notify only has an
		 * effect if a wait is already pending.
		 */
		public void pa() {
			isWait = true;
			synchronized (this) { notify(); }
		}
		
		/**
		 * Clears isWait and wakes the loop out of wait so that frame requests resume.
		 */
		public void re() {
			isWait = false;
			synchronized (this) { notify(); }
		}
	}

	public OGLView(Context context) {
        super(context);
        initView();
    }

    public OGLView(Context context, AttributeSet att) {
        super(context, att);
        initView();
    }

    protected void initView() {
    	DisplayMetrics dm = new DisplayMetrics(); 
    	WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics( dm );
        width = dm.widthPixels; 
        height = dm.heightPixels;
    	
        renderer = new OGLRenderer();
        setRenderer(renderer);
        requestFocus();
        setFocusableInTouchMode(true);     
        mainView = this;
        
        // With WHEN_DIRTY a frame is drawn only when one is requested, which the tick thread does
        // on its schedule.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
        thread = new OGLThread();        
    }

    public static void setInterval(double inter) {
        // Scales the input by 900. For example, 0.05 gives 45 ms between frame requests.
        delay = (int) (900.0 * inter);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// Ids and coordinates are copied into arrays because the MotionEvent may be recycled once
    	// this method returns, before the queued runnables run on the GL thread.
    	final int pcnt = event.getPointerCount();
    	final int[] ids = new int[pcnt];
    	final float[] xs = new float[pcnt];
    	final float[] ys = new float[pcnt];
    	int a;
    	for(a=0; a<pcnt; a++) {
    		ids[a] = event.getPointerId(a);
    		xs[a] = event.getX(a);
    		ys[a] = event.getY(a);
    	}
    	
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	// For a single-finger down or up, the pointer at index 0 is the one that changed.
        	final int dn = event.getPointerId(0);
        	final float xd = xs[0], yd = ys[0];    
            queueEvent(new Runnable() {
                @Override
				public void run() {
                	renderer.handleActionDown(dn, xd, yd, pcnt);
                }
            });
			break;
        case MotionEvent.ACTION_UP:
        	final int up = event.getPointerId(0);
        	final float xu = xs[0], yu = ys[0];
            queueEvent(new Runnable() {
                @Override
				public void run() {
                	renderer.handleActionUp(up, xu, yu, pcnt);
                }
            });
			break;
        case MotionEvent.ACTION_MOVE:            
            queueEvent(new Runnable() {
                @Override
				public void run() {
                	renderer.handleActionMove(ids, xs, ys, pcnt);
                }
            });
			break;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
                @Override
				public void run() {
                    renderer.handleActionCancel(ids, xs, ys, pcnt);
                }
            });
			break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // The index of the changing pointer sits above ACTION_POINTER_INDEX_SHIFT. For
            // example, a second finger going down gives action 0x105, and shifting right by 8
            // gives index 1.
            int pdn_idx = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pdn = event.getPointerId(pdn_idx);
            final float xdn = event.getX(pdn_idx), ydn = event.getY(pdn_idx);
        	queueEvent(new Runnable() {
                @Override
				public void run() {
                	renderer.handleActionDown(pdn, xdn, ydn, pcnt);
                }
            });
        	break;
        case MotionEvent.ACTION_POINTER_UP:
            int pup_idx = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pup = event.getPointerId(pup_idx);
            final float xup = event.getX(pup_idx), yup = event.getY(pup_idx);
        	queueEvent(new Runnable() {
                @Override
				public void run() {
                	renderer.handleActionUp(pup, xup, yup, pcnt);
                }
            });
        	break;
        default:
        	break;
        }

        // Every touch is consumed, including ignored actions, so the rest of the gesture keeps
        // arriving here.
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the back key is forwarded to the renderer and consumed. Other keys get the default
    	// handling.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) { //Back키
    	    queueEvent(new Runnable() {
                @Override
				public void run() {
                	renderer.handleKeyDown(keyCode);
                }
            });
    	    return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	renderer.setSize(w, h);
    }

    public void setPath(String pname) {
    	nativeSetPath(pname);
    }
    
    @Override
	public void onPause() {
    	// The queue runs in order, so the renderer pauses and the tick thread parks only after
    	// earlier queued input has been handled.
    	queueEvent(new Runnable() {
            @Override
			public void run() { 
            	thread.pa();
            	renderer.handleOnPause();}
        });
        super.onPause();
    }

    public void onOGLResume() {
        // The GL thread is resumed first so that the queued runnable can run and release the tick
        // thread.
        super.onResume();
        queueEvent(new Runnable() {
            @Override
			public void run() {
            	renderer.handleOnResume();
            	thread.re();
            }
        });
    }
    
    private native void nativeSetPath(String pname);

}
