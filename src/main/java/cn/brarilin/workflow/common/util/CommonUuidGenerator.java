/*
 * Builds string IDs for the workflow engine and for general use, both drawing on one shared,
 * synchronized counter that cycles through four-digit values; getNextId serves the engine's
 * IdGenerator contract, while generateID is a static helper built from the clock and the thread
 * id.
 */
package cn.brarilin.workflow.common.util;

import java.util.UUID;

import org.activiti.engine.impl.cfg.IdGenerator;

public class CommonUuidGenerator implements IdGenerator{

	/**
	 * Shared by every instance and by generateID; getRandomInt keeps it between 1001 and 9001.
	 */
	private static int counter = 1000;
	
	/**
     * UUID + 两个递增数
     */
	@Override
	public String getNextId() {
		UUID uuid = UUID.randomUUID();
		// The UUID string is 36 characters and each counter value has four digits, so every ID is
		// 44 characters long.
		String sid = uuid.toString() + getRandomInt();
		sid = sid + getRandomInt();
		return sid;		
	}
	
	/**
	 * 当前时间 + 当前线程ID + 随机数，首位替换为9
	 * @return
	 */
	public static String generateID() {
		String threadId = Long.toString(100 + Thread.currentThread().getId());
		// The id is at least 101, so this keeps its first three digits.
		threadId = threadId.substring(0, 3);
		String id = (System.currentTimeMillis() + "") + threadId + getRandomInt();
		// Overwrites the leading digit of the millisecond timestamp, so every result starts with
		// 9.
		id = "9" + id.substring(1);
		return id;
	}
	
	/**
     * 获取随机数的实现,init当程序启动时为1000，在递增，避免同一线程每次取时都是1000,导致随机数都一样
     * @return
     */
    private synchronized static int getRandomInt(){
        //如果大于9000，则减8000，否则加1
        if (counter > 9000) {
        	// Wraps 9001 back to 1001, so the cycle repeats after 8001 calls.
        	counter = counter - 8000;
        }
        else {
        	counter = counter + 1;
        }
        return counter;
    }
    
}
