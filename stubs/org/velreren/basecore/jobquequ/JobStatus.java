// Stand-in for the host's job-queue job state.
package org.velreren.basecore.jobquequ;

public enum JobStatus { WAITING_NOT_READY, WAITING_READY, RUNNING, FINISHED, CANCELLED }
