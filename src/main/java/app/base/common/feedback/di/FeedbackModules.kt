/*
 * Koin definitions that wire the feedback view model, repository and remote data source, bundled
 * into one list for loading together.
 */
package app.base.common.feedback.di

import com.gm.wifi.omnipotentpsd.vm.FeedbackViewModel
import com.gm.wifi.omnipotentpsd.repository.FeedbackRepository
import com.gm.wifi.omnipotentpsd.repository.datasource.RemoteDataSource
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val feedbackViewModelModule = module {
    viewModel { FeedbackViewModel(get()) }

}
val feedbackSingleModule = module {
    single { RemoteDataSource() }
    // One shared instance; get() fills the constructor argument by its type from the loaded
    // definitions.
    single{ FeedbackRepository(get())}
}
val feedbackModules = listOf(feedbackViewModelModule,feedbackSingleModule)
