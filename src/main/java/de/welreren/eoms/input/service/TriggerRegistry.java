/*
 * Registers a configured list of Spring SimpleTriggerBeans with a Quartz Scheduler on start and
 * unschedules them on stop. Both the scheduler and the trigger list come in through setters,
 * before start.
 */
package de.welreren.eoms.input.service;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.springframework.scheduling.quartz.SimpleTriggerBean;

/**
 * Keeps track of planned timed tasks.
 */
public class TriggerRegistry {

	private static Log log = LogFactory.getLog("eoms.input.service.trigger-registry");

	private Scheduler scheduler;
	private List<SimpleTriggerBean> triggers;
	
	public void start() throws Exception {
		// Each trigger is scheduled together with its own job detail; an exception from any one
		// stops start.
		for (SimpleTriggerBean next : this.triggers) {
			this.scheduler.scheduleJob(next.getJobDetail(), next);
		}
		log.info("started");		
	}
	
	public void stop() {
		// A null list is skipped. Each trigger is unscheduled by name and group in its own try, so
		// one failure is printed and the rest are still removed.
		if (this.triggers != null) {
			for (SimpleTrigger next : this.triggers) {
				try {
					this.scheduler.unscheduleJob(next.getName(), next.getGroup()); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		log.info("stopped");
	}
	
	public void setScheduler(Scheduler aScheduler) {
		this.scheduler = aScheduler;
	}
	
	public void setTriggers(List<SimpleTriggerBean> aTriggers) {
		this.triggers = aTriggers;
	}
	
}
