/*
 * Event classes posted on the Otto bus. Subscribers tell them apart by class alone, so FilterSet,
 * FilterReset and FilterSubmit share a MomentFilter payload but reach different handlers. Most
 * events carry one value through ValuePassingEvent. FilterFinished, MomentsWithinBoundariesMerged
 * and ErrorFetchingPublicMoments carry no data and act only as signals.
 */
package com.renlezo.bus;

import com.renlezo.model.Moment;
import com.renlezo.model.MomentFilter;

public class BusEvents {


    public static class FilterSet extends ValuePassingEvent<MomentFilter> {

        public FilterSet(MomentFilter data) {
            super(data);
        }
    }

    public static class FilterReset extends ValuePassingEvent<MomentFilter>{

        public FilterReset(MomentFilter data) {
            super(data);
        }
    }

    public static class FilterSubmit extends ValuePassingEvent<MomentFilter> {

        public FilterSubmit(MomentFilter data) {
            super(data);
        }
    }

    public static class FilterFinished {
        public FilterFinished() {
        }
    }

    public static class MapMoment extends ValuePassingEvent<Moment> {

        public MapMoment(Moment data) {
            super(data);
        }
    }

    /**
     * Carries a whole Moment.List rather than a single Moment, so it needs a handler separate from
     * MomentStored.
     */
    public static class MomentListStored extends ValuePassingEvent<Moment.List> {
        public MomentListStored(Moment.List data) {
            super(data);
        }
    }

    public static class MomentStored extends ValuePassingEvent<Moment> {

        public MomentStored(Moment data) {
            super(data);
        }
    }

    public static class MomentDeleted extends ValuePassingEvent<Moment> {

        public MomentDeleted(Moment data) {
            super(data);
        }
    }

    public static class MomentsWithinBoundariesMerged {

    }

    public static class ErrorFetchingPublicMoments {

    }
}
